/*
 * Plain data holders for the shop app: user, branch, list line, group, material, gallery image,
 * location and per-company configuration records, all as public nested classes with mutable public
 * fields and defaults. The user, group and material rows choose between two stored names at read
 * time, using the company's Arabic-default flag from TypeApp.typeCompany and the device language
 * check from ArbInfo. TypeCompany holds the feature switches and connection settings that the
 * login and menu code read through TypeApp.typeCompany, and it can be copied field by field.
 */
package com.taldavik.shoplibs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvevex.arbstandard.ArbInfo;

public class AppClass {
    /**
     * Customer profile fields, all starting as empty strings or zero so callers can read them
     * without null checks.
     */
    public static class TUserInfo{
        public String name="";
        public String latinName="";
        public String address1="";
        public String address2="";
        public String phone="";
        public String email="";
        public int defPrice=0;

        /**
         * Picks the display name from the company default language and the current device
         * language, so whichever language the company calls default always reads from name.
         */
        public String getName(){
            try {
                // With isArabicDefault true, an Arabic device gets name and any other gets
                // latinName; with it false the mapping flips, so a non-Arabic device gets name.
                if (TypeApp.typeCompany.isArabicDefault == true) {
                    return (ArbInfo.isAutoArabic(Global.act)) ? name : latinName;
                }
                else{
                    return (ArbInfo.isAutoArabic(Global.act)) ? latinName : name;
                }
            }
            catch (Exception ex){
                // Any failure, such as TypeApp.typeCompany or Global.act not yet set, is logged
                // under its own code and the plain name is returned, so the caller still gets
                // text.
                Global.addError("Error044", ex);
                return name;
            }
        }
    }
    public static class TStateWeb{
        public int state=0;
        public String notes="";
    }

    /**
     * Branch record with map coordinates, contact fields and an optional picture; IsImage flags
     * that a picture exists, while bmp stays null until one is loaded.
     */
    public static class TBranchRow{
        public String Guid="";
        public int Number=0;
        public String Name="";
        public String Address="";
        public String Email="";
        public String Phone="";
        public String Mobile="";
        public String Notes="";
        /**
         * Coordinates default to 0,0 until set from the stored branch data.
         */
        public double Latitude=0;
        public double Longitude=0;
        public boolean IsImage=false;
        public Bitmap bmp=null;
    }
    /**
     * One line of a list, linking a row GUID to a material GUID with quantity, price and unit.
     */
    public static class TListRow{
        public int num=0;
        public String GUID="";
        public String MatGUID="";
        public String name="";
        public String notes="";
        public double qty=0;
        public double price=0;
        public String unity="";
        public double fact=0;
        public boolean isImage=false;
        public Bitmap bmp=null;
    }
    /**
     * Product group row whose getName follows the same two-name rule as TUserInfo but logs a
     * different error code.
     */
    public static class TGroupRow{
        public String GUID="";
        public int num=0;
        public String name="";
        public String latinName="";
        public String notes="";
        public boolean isFav=false;
        public boolean isView=false;
        public boolean isImage=false;
        public String parentGUID="";
        public Bitmap bmp=null;

        public String getName(){
            try {
                if (TypeApp.typeCompany.isArabicDefault == true) {
                    return (ArbInfo.isAutoArabic(Global.act)) ? name : latinName;
                }
                else{
                    return (ArbInfo.isAutoArabic(Global.act)) ? latinName : name;
                }
            }
            catch (Exception ex){
                // Falls back to name on failure, just like the user and material rows.
                Global.addError("Error070", ex);
                return name;
            }
        }
    }
    /**
     * Material row with five parallel slots for price, offer, barcode, unit name and unit factor,
     * with index 1 held in the unsuffixed fields price, offer, barcode and unity.
     */
    public static class TMatRow{
        public String GUID="00000000-0000-0000-0000-000000000000";
        public int num=0;
        public String name="";
        public String latinName="";
        public int defUnit=0;
        public double price=0;
        public double price2=0;
        public double price3=0;
        public double price4=0;
        public double price5=0;
        public double offer=0;
        public double offer2=0;
        public double offer3=0;
        public double offer4=0;
        public double offer5=0;
        public String barcode="";
        public String barcode2="";
        public String barcode3="";
        public String barcode4="";
        public String barcode5="";
        /**
         * Factors exist only for units 2 to 5; the base unit in unity has no factor field.
         */
        public double unit2Fact=0;
        public double unit3Fact=0;
        public double unit4Fact=0;
        public double unit5Fact=0;
        public String unity="";
        public String unit2="";
        public String unit3="";
        public String unit4="";
        public String unit5="";
        public String notes="";
        public String size="";
        public boolean isFav=false;
        public boolean isView=false;
        public boolean isDownImage=false;
        public boolean isImage=false;
        public boolean isDesc=false;
        public String groupGUID="";
        public Bitmap bmp=null;
        public int ord=0;

        /**
         * Same language selection as the other rows, logged as Error027 on failure.
         */
        public String getName(){
            try {
                if (TypeApp.typeCompany.isArabicDefault == true) {
                    return (ArbInfo.isAutoArabic(Global.act)) ? name : latinName;
                }
                else{
                    return (ArbInfo.isAutoArabic(Global.act)) ? latinName : name;
                }
            }
            catch (Exception ex){
                Global.addError("Error027", ex);
                return name;
            }
        }
    }
    /**
     * One gallery picture tied to a material by materialGUID.
     */
    public static class GalleryRow{
        public String guid="00000000-0000-0000-0000-000000000000";
        public String materialGUID="00000000-0000-0000-0000-000000000000";
        public Bitmap bmp=null;
    }


    public static class DbLocation{
        public double lat=0;
        public double lon=0;
    }

    /**
     * Company-wide configuration read through TypeApp.typeCompany: AppLogin reads isDemoShop,
     * AppMenu reads isBranches and isAbout, and the row getName methods read isArabicDefault.
     */
    public static class TypeCompany{
        public String name="";
        public String description="";
        public String guid="00000000-0000-0000-0000-000000000000";
        public String dataBase="Data_19";
        /**
         * Column counts for the group and material grids, three each by default.
         */
        public int groupsColumn=3;
        public int matsColumn=3;
        public boolean isAllowEntry=true;
        public boolean isGallery=true;
        public boolean isBranches=false;
        public boolean isBarcode=true;
        public boolean isHidePrice=false;
        public boolean isShowNote=true;
        public boolean isArabicDefault=false;
        public boolean isShowEmail=true;
        public boolean isTwitter=false;
        public boolean isUnity=true;
        public boolean isUseRightAutoLang=true;
        public boolean isDemoShop=false;
        public boolean isAbout=true;
        public boolean isKeepScreen=false;  //تشغيل ميزة ابقاء الشاشة مفتوحة طوال الوقت
        public int colorLCD=Color.WHITE;    //لون الشاشة
        public int galaryLCD=-1;//نوع الجاليري
        public String priceCode="";//كود السعر
        public String typeFileWeb=".jpg";//نوع ملف الصورة علم الويب
        public String serverWeb="";
        public String databaseWeb="";
        public String usernameWeb="";
        public String passwordWeb="";
        public String country="";
        public String paypalClientID="";//الرقم الممنوح من قبل paypal
        public int countPhone=0;            //عدد الهواتف المفعلة لهذا الحساب
        public int payTypeDef=0;            //نوع التسديد المختار
        public boolean isActivationPhone=false;
        public boolean isPriceWholesale=false;
        public boolean isShowPayType=false;
        public String activationPhoneUser="";
        public String activationPhonePass="";
        public String webUrl="";
        /**
         * Left null by default, unlike the string fields, so readers must handle a missing city
         * list.
         */
        public String[] itemsCity;


        /**
         * Returns name as stored, with none of the language switching the row classes apply.
         */
        public String getName(){
            return this.name;
        }
        public Bitmap bmp=null;

        public TypeCompany() {
        }
        /**
         * Shallow copy: itemsCity and bmp are reference assignments, so the copy and the source
         * share the same array and bitmap, and changing one array element shows in both.
         */
        public TypeCompany(TypeCompany typeCompany){
            this.itemsCity=typeCompany.itemsCity;
            this.name=typeCompany.name;
            this.description=typeCompany.description;
            this.guid=typeCompany.guid;
            this.dataBase=typeCompany.dataBase;
            this.isAllowEntry=typeCompany.isAllowEntry;
            this.isGallery=typeCompany.isGallery;
            this.isBranches=typeCompany.isBranches;
            this.isBarcode=typeCompany.isBarcode;
            this.isHidePrice=typeCompany.isHidePrice;
            this.isShowNote=typeCompany.isShowNote;
            this.isArabicDefault=typeCompany.isArabicDefault;
            this.isShowEmail=typeCompany.isShowEmail;
            this.isTwitter=typeCompany.isTwitter;
            this.isUnity=typeCompany.isUnity;
            this.isUseRightAutoLang=typeCompany.isUseRightAutoLang;
            this.isDemoShop=typeCompany.isDemoShop;
            this.isAbout=typeCompany.isAbout;
            this.isKeepScreen=typeCompany.isKeepScreen;   //تشغيل ميزة ابقاء الشاشة مفتوحة طوال الوقت
            this.colorLCD=typeCompany.colorLCD;     //لون الشاشة
            this.galaryLCD=typeCompany.galaryLCD;
            this.priceCode=typeCompany.priceCode;//كود السعر
            this.typeFileWeb=typeCompany.typeFileWeb;
            this.serverWeb=typeCompany.serverWeb;
            this.databaseWeb=typeCompany.databaseWeb;
            this.usernameWeb=typeCompany.usernameWeb;
            this.passwordWeb=typeCompany.passwordWeb;
            this.country=typeCompany.country;        //البلد الذي يقع فيه الشركة
            this.paypalClientID=typeCompany.paypalClientID;
            this.countPhone=typeCompany.countPhone;            //عدد الهواتف المفعلة لهذا الحساب
            this.payTypeDef=typeCompany.payTypeDef;            //نوع التسديد المختار
            this.isActivationPhone=typeCompany.isActivationPhone;
            this.isPriceWholesale=typeCompany.isPriceWholesale;
            this.isShowPayType=typeCompany.isShowPayType;
            this.activationPhoneUser=typeCompany.activationPhoneUser;
            this.activationPhonePass=typeCompany.activationPhonePass;
            this.webUrl=typeCompany.webUrl;
            this.groupsColumn=typeCompany.groupsColumn;
            this.matsColumn=typeCompany.matsColumn;
            this.bmp=typeCompany.bmp;
        }
    }
}
