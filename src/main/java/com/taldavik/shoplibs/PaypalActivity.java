/*
 * Holds public PayPal payment fields (client ID, price code, amount and bill reference) beside
 * payment-step methods whose bodies are empty here, with sendOrder always returning true.
 */
package com.taldavik.shoplibs;

public class PaypalActivity extends BaseActivity {

	public String paypalClientID = "";
	public String priceCode = "";
	public double paymentAmount = 0;
	public String referenceBill = "";
	
	public boolean sendOrder(String sendOrderAddress1, int indexTypePayment) {
		return true;
	}
	
	public void sendPayment() {
		
	}
	
	public void startPayment() {
	}

	public void confirmationPayment(String thingToBuyNameID) {
	}
}
