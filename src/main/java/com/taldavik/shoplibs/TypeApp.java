package com.taldavik.shoplibs;

/**
 * Which shop the app serves. Multi-shop (the default) lists the companies from Const.multiShopURL
 * and MainApp.setCompany puts the chosen one into typeCompany. With is_multi_shop false, the one
 * company comes from the app's own resources (res/values/type_app.xml).
 */
public class TypeApp {
    public static boolean isMultiShop = true;
    public static AppClass.TypeCompany typeCompany = new AppClass.TypeCompany();

    public static void StartTypeApp(MainApp act) {
        isMultiShop = act.getResources().getBoolean(R.bool.is_multi_shop);
        if (isMultiShop) return;

        typeCompany = new AppClass.TypeCompany();
        typeCompany.name = act.getString(R.string.type_app_name);
        typeCompany.serverWeb = act.getString(R.string.type_app_server_web);
        typeCompany.databaseWeb = act.getString(R.string.type_app_database_web);
        typeCompany.usernameWeb = act.getString(R.string.type_app_username_web);
        typeCompany.passwordWeb = act.getString(R.string.type_app_password_web);
        typeCompany.priceCode = act.getString(R.string.type_app_price_code);
    }
}
