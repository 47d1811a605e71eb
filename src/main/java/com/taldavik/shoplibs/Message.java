/*
 * Holds the error codes that the activities pass as the first argument of Global.addError. Each is
 * a string constant whose value is "Error" followed by the same three digits as its name. The
 * numbering skips 001, 025, 101 and 137. Several handlers share one code, so a logged code points
 * to a group of call sites rather than to a single one.
 */
package com.taldavik.shoplibs;

/**
 * Only compile-time string constants, so other classes that use them get the values inlined when
 * they are built.
 */
public class Message {
   public static final String Mes000 = "Error000";
   public static final String Mes002 = "Error002";
   public static final String Mes003 = "Error003";
   public static final String Mes004 = "Error004";
   public static final String Mes005 = "Error005";
   public static final String Mes006 = "Error006";
   public static final String Mes007 = "Error007";
   public static final String Mes008 = "Error008";
   public static final String Mes009 = "Error009";
   public static final String Mes010 = "Error010";
   public static final String Mes011 = "Error011";
   public static final String Mes012 = "Error012";
   public static final String Mes013 = "Error013";
   public static final String Mes014 = "Error014";
   public static final String Mes015 = "Error015";
   public static final String Mes016 = "Error016";
   public static final String Mes017 = "Error017";
   public static final String Mes018 = "Error018";
   public static final String Mes019 = "Error019";
   public static final String Mes020 = "Error020";
   public static final String Mes021 = "Error021";
   public static final String Mes022 = "Error022";
   public static final String Mes023 = "Error023";
   public static final String Mes024 = "Error024";
   public static final String Mes026 = "Error026";
   public static final String Mes027 = "Error027";
   public static final String Mes028 = "Error028";
   public static final String Mes029 = "Error029";
   public static final String Mes030 = "Error030";
   /**
    * Logged by the share and image-zoom handlers of MaterialInfoActivity, so an Error031 can come
    * from either.
    */
   public static final String Mes031 = "Error031";
   /**
    * Logged when adding the item to the cart fails in MaterialInfoActivity.
    */
   public static final String Mes032 = "Error032";
   /**
    * Logged when toggling the favourite fails, including a failure inside Global.SetFAV.
    */
   public static final String Mes033 = "Error033";
   /**
    * Shared by the quantity and unit handlers, both detail handlers and showUnity in
    * MaterialInfoActivity, so an Error034 alone does not say which of these failed.
    */
   public static final String Mes034 = "Error034";
   /**
    * Logged by MaterialInfoActivity.onCreate and by its close handler.
    */
   public static final String Mes035 = "Error035";
   public static final String Mes036 = "Error036";
   public static final String Mes037 = "Error037";
   public static final String Mes038 = "Error038";
   public static final String Mes039 = "Error039";
   public static final String Mes040 = "Error040";
   public static final String Mes041 = "Error041";
   public static final String Mes042 = "Error042";
   /**
    * Logged by the close handler of MatsActivity.
    */
   public static final String Mes043 = "Error043";
   public static final String Mes044 = "Error044";
   public static final String Mes045 = "Error045";
   public static final String Mes046 = "Error046";
   /**
    * Logged by getMat in MatsActivity when checking the network, showing the dialog or starting
    * the sync thread fails.
    */
   public static final String Mes047 = "Error047";
   /**
    * Logged by reloadMat when building the adapter or attaching it to the list fails.
    */
   public static final String Mes048 = "Error048";
   public static final String Mes049 = "Error049";
   public static final String Mes050 = "Error050";
   /**
    * Logged from the background sync thread of MatsActivity, covering failures of the sync call
    * itself. The list is not rebuilt when this is logged.
    */
   public static final String Mes051 = "Error051";
   public static final String Mes052 = "Error052";
   public static final String Mes053 = "Error053";
   /**
    * Logged by MatsActivity.onCreate, including a missing intent extras bundle and any failure
    * while starting the load or reloading the cart.
    */
   public static final String Mes054 = "Error054";
   public static final String Mes055 = "Error055";
   public static final String Mes056 = "Error056";
   public static final String Mes057 = "Error057";
   public static final String Mes058 = "Error058";
   public static final String Mes059 = "Error059";
   public static final String Mes060 = "Error060";
   public static final String Mes061 = "Error061";
   public static final String Mes062 = "Error062";
   public static final String Mes063 = "Error063";
   public static final String Mes064 = "Error064";
   public static final String Mes065 = "Error065";
   public static final String Mes066 = "Error066";
   public static final String Mes067 = "Error067";
   public static final String Mes068 = "Error068";
   public static final String Mes069 = "Error069";
   public static final String Mes070 = "Error070";
   public static final String Mes071 = "Error071";
   public static final String Mes072 = "Error072";
   public static final String Mes073 = "Error073";
   public static final String Mes074 = "Error074";
   public static final String Mes075 = "Error075";
   public static final String Mes076 = "Error076";
   public static final String Mes077 = "Error077";
   public static final String Mes078 = "Error078";
   public static final String Mes079 = "Error079";
   public static final String Mes080 = "Error080";
   public static final String Mes081 = "Error081";
   public static final String Mes082 = "Error082";
   public static final String Mes083 = "Error083";
   public static final String Mes084 = "Error084";
   public static final String Mes085 = "Error085";
   public static final String Mes086 = "Error086";
   public static final String Mes087 = "Error087";
   public static final String Mes088 = "Error088";
   public static final String Mes089 = "Error089";
   public static final String Mes090 = "Error090";
   public static final String Mes091 = "Error091";
   public static final String Mes092 = "Error092";
   public static final String Mes093 = "Error093";
   public static final String Mes094 = "Error094";
   public static final String Mes095 = "Error095";
   public static final String Mes096 = "Error096";
   public static final String Mes097 = "Error097";
   public static final String Mes098 = "Error098";
   public static final String Mes099 = "Error099";
   public static final String Mes100 = "Error100";
   public static final String Mes102 = "Error102";
   public static final String Mes103 = "Error103";
   public static final String Mes104 = "Error104";
   public static final String Mes105 = "Error105";
   public static final String Mes106 = "Error106";
   public static final String Mes107 = "Error107";
   public static final String Mes108 = "Error108";
   public static final String Mes109 = "Error109";
   public static final String Mes110 = "Error110";
   public static final String Mes111 = "Error111";
   public static final String Mes112 = "Error112";
   public static final String Mes113 = "Error113";
   public static final String Mes114 = "Error114";
   public static final String Mes115 = "Error115";
   public static final String Mes116 = "Error116";
   public static final String Mes117 = "Error117";
   public static final String Mes118 = "Error118";
   public static final String Mes119 = "Error119";
   public static final String Mes120 = "Error120";
   public static final String Mes121 = "Error121";
   public static final String Mes122 = "Error122";
   public static final String Mes123 = "Error123";
   public static final String Mes124 = "Error124";
   public static final String Mes125 = "Error125";
   public static final String Mes126 = "Error126";
   public static final String Mes127 = "Error127";
   public static final String Mes128 = "Error128";
   public static final String Mes129 = "Error129";
   public static final String Mes130 = "Error130";
   public static final String Mes131 = "Error131";
   public static final String Mes132 = "Error132";
   public static final String Mes133 = "Error133";
   public static final String Mes134 = "Error134";
   public static final String Mes135 = "Error135";
   public static final String Mes136 = "Error136";
   public static final String Mes138 = "Error138";
}
