/*
 * Serves news headline text for a market game from properties bundles, keyed by a priority from 0
 * to 36 and a variant from 0 to 2. On the first lookup, initialize runs one loader per table; each
 * loader reads its bundle into a 37 by 3 string array held in a static field. The GDP and CPI
 * getters read their own tables directly. getSecurityHeadline matches a MarketCode against fixed
 * codes to pick one of the security tables. Each public getter returns a readable message instead
 * of throwing when an argument is out of range, a bundle is absent or a key is missing.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds only static state, so every caller shares one set of loaded tables and one initialized
 * flag.
 */
public class Headlines {
   // For each priority index, we have 3 possible headlines (variants).
   // There are 37 priority index values, 0 to 36 inclusive.
   
   private static String[][] gdpHeadlines = null;
   /**
    * Each table stays null until its loader replaces it with a new 37 by 3 array, so indexing one
    * before initialize has run would throw a NullPointerException.
    */
   private static String[][] cpiHeadlines = null;
   private static String[][] tbillHeadlines = null;
   private static String[][] tnoteHeadlines = null;
   private static String[][] tbondHeadlines = null;
   private static String[][] hugemartHeadlines = null;
   private static String[][] universalHeadlines = null;
   private static String[][] kesselHeadlines = null;
   private static String[][] wilsonHeadlines = null;
   private static String[][] agricultureHeadlines = null;
   private static String[][] industrialHeadlines = null;
   private static String[][] energyHeadlines = null;
   private static String[][] preciousHeadlines = null;
   private static String[][] jeHeadlines = null;
   private static String[][] tristateHeadlines = null;
   private static String[][] martinsHeadlines = null;
   private static String[][] archwayHeadlines = null;
   
   /**
    * Fixed reference codes for the securities that have their own tables, built once when the
    * class loads; getSecurityHeadline compares their getPacked values with the caller's code, so a
    * new security needs both a code here and a branch there.
    */
   private static MarketCode bondSecurity0 = new MarketCode(MarketType.BOND_MARKET, (byte)0);
   private static MarketCode bondSecurity1 = new MarketCode(MarketType.BOND_MARKET, (byte)1);
   private static MarketCode bondSecurity2 = new MarketCode(MarketType.BOND_MARKET, (byte)2);
   private static MarketCode largeCapSecurity0 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)0);
   private static MarketCode largeCapSecurity1 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)1);
   private static MarketCode largeCapSecurity2 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)2);
   private static MarketCode largeCapSecurity3 = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte)3);
   private static MarketCode commoditySecurity0 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)0);
   private static MarketCode commoditySecurity1 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)1);
   private static MarketCode commoditySecurity2 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)2);
   private static MarketCode commoditySecurity3 = new MarketCode(MarketType.COMMODITIES_MARKET, (byte)3);
   private static MarketCode midCapSecurity0 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)0);
   private static MarketCode midCapSecurity1 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)1);
   private static MarketCode midCapSecurity2 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)2);
   private static MarketCode midCapSecurity3 = new MarketCode(MarketType.MID_CAP_STOCK_MARKET, (byte)3);
   
   
   /**
    * Set only after every loader has returned, so an exception thrown by a loader leaves it false
    * and the next lookup starts the whole load again.
    */
   private static boolean initialized = false;
   
   /**
    * Loads every table in a single pass; once the flag is true, later calls do nothing, so a
    * bundle edited after that point is not read again. Calling this early moves the load cost out
    * of the first lookup.
    */
   public static void initialize(){
      if(!initialized){
         loadGdpHeadlines();
         loadCpiHeadlines();
         loadTbillHeadlines();
         loadTnoteHeadlines();
         loadTbondHeadlines();
         loadHugemartHeadlines();
         loadUniversalHeadlines();
         loadKesselHeadlines();
         loadWilsonHeadlines();
         loadAgricultureHeadlines();
         loadIndustrialHeadlines();
         loadEnergyHeadlines();
         loadPreciousHeadlines();
         loadJeHeadlines();
         loadTristateHeadlines();
         loadMartinsHeadlines();
         loadArchwayHeadlines();
         initialized = true;
      }
   }
   
   /**
    * Returns the CPI headline for a priority and variant, loading the tables first if needed; the
    * checks return messages instead of throwing, so callers must not treat any non-empty result as
    * real headline text.
    */
   public static String getCpiHeadline(int priority, int variant){
      if(!initialized){
         initialize();
      }
      String headline = "";
      // The limit 37 must equal the first dimension of the array each loader allocates; priority
      // -1 or 37 returns the priority message here without touching the table.
      if(priority < 0 || priority >= 37){
         headline = "No headline - priority out of bounds";
      }else{
         // Priority is tested before variant, so a call with priority 40 and variant 5 reports
         // only the priority problem.
         if(variant < 0 || variant >= 3){
            headline = "No headline - variant out of bounds";
         }else{
            // The cell can hold real text, the "Could not find" message written when the bundle is
            // absent, or null when that single key was missing.
            headline = cpiHeadlines[priority][variant];
            // A null cell comes from a key absent in a bundle that was found, so "Null String"
            // tells that case apart from a missing bundle.
            if(headline == null){
               headline = "Null String";
            }
         }
      }
      return(headline);
   }
   
   /**
    * Works like getCpiHeadline but reads the GDP table; both getters load the tables before
    * validating, so even an out of range call triggers the first load.
    */
   public static String getGdpHeadline(int priority, int variant){
      if(!initialized){
         initialize();
      }
      String headline = "";
      // Priority 36 is the last valid row; priority 37 would overflow the array and is caught
      // here.
      if(priority < 0 || priority >= 37){
         headline = "No headline - priority out of bounds";
      }else{
         if(variant < 0 || variant >= 3){
            headline = "No headline - variant out of bounds";
         }else{
            // With priority 5 and variant 2 this returns whatever the loader found under the key
            // gdp_5_2.
            headline = gdpHeadlines[priority][variant];
            if(headline == null){
               headline = "Null String";
            }
         }
      }
      return(headline);
   }
   
   /**
    * Return the corresponding headline given the security
    * @param security Designates which security to get the headline for
    * @param priority Priority range: [0,36]
    * @param variant Variation range [0,2]
    * @return The requested headline, or an error message if not found
    */
   public static String getSecurityHeadline(MarketCode security, int priority, int variant){
      // Checks run in order null security, priority, variant, and the first failure decides the
      // message, so a null security with a bad priority reports only the null security.
      String headline = "";
      if(security == null){
         headline = "No headline - null security";
      }else if(priority < 0 || priority >= 37){
         headline = "No headline - priority out of bounds";
      }else if(variant < 0 || variant >= 3){
         headline = "No headline - variant out of bounds";
      }else{
         // Loading happens only after all arguments pass, so a rejected call here never triggers
         // the first load, unlike the GDP and CPI getters.
         if(!initialized){
            initialize();
         }
         // Kept when the market type has no branch below, or when the market matches but getPacked
         // equals none of that market's reference codes, such as large cap index 4.
         headline = "Unknown security";
         // The market is compared first and only that market's reference codes are then tested, so
         // a bond code is never matched against stock or commodity constants.
         if(security.getMarket() == MarketType.BOND_MARKET){
            // Index 0 in the bond market selects the tbill table, 1 the tnote table and 2 the
            // tbond table; the bond market has no fourth reference code.
            if(security.getPacked() == bondSecurity0.getPacked()){
               headline = tbillHeadlines[priority][variant];
            }else if(security.getPacked() == bondSecurity1.getPacked()){
               headline = tnoteHeadlines[priority][variant];
            }else if(security.getPacked() == bondSecurity2.getPacked()){
               headline = tbondHeadlines[priority][variant];
            }
         }else if(security.getMarket() == MarketType.LARGE_CAP_STOCK_MARKET){
            // The large cap indices 0 to 3 map in order to the hugemart, universal, kessel and
            // wilson tables.
            if(security.getPacked() == largeCapSecurity0.getPacked()){
               headline = hugemartHeadlines[priority][variant];
            }else if(security.getPacked() == largeCapSecurity1.getPacked()){
               headline = universalHeadlines[priority][variant];
            }else if(security.getPacked() == largeCapSecurity2.getPacked()){
               headline = kesselHeadlines[priority][variant];
            }else if(security.getPacked() == largeCapSecurity3.getPacked()){
               headline = wilsonHeadlines[priority][variant];
            }
         }else if(security.getMarket() == MarketType.COMMODITIES_MARKET){
            // The commodity indices 0 to 3 map in order to the agriculture, industrial, energy and
            // precious tables.
            if(security.getPacked() == commoditySecurity0.getPacked()){
               headline = agricultureHeadlines[priority][variant];
            }else if(security.getPacked() == commoditySecurity1.getPacked()){
               headline = industrialHeadlines[priority][variant];
            }else if(security.getPacked() == commoditySecurity2.getPacked()){
               headline = energyHeadlines[priority][variant];
            }else if(security.getPacked() == commoditySecurity3.getPacked()){
               headline = preciousHeadlines[priority][variant];
            }
         }else if(security.getMarket() == MarketType.MID_CAP_STOCK_MARKET){
            // The mid cap indices 0 to 3 map in order to the je, tristate, martins and archway
            // tables.
            if(security.getPacked() == midCapSecurity0.getPacked()){
               headline = jeHeadlines[priority][variant];
            }else if(security.getPacked() == midCapSecurity1.getPacked()){
               headline = tristateHeadlines[priority][variant];
            }else if(security.getPacked() == midCapSecurity2.getPacked()){
               headline = martinsHeadlines[priority][variant];
            }else if(security.getPacked() == midCapSecurity3.getPacked()){
               headline = archwayHeadlines[priority][variant];
            }
         }
         // Only a matched table can produce null, from a missing key, so "Unknown security" and
         // the bounds messages never reach this replacement.
         if(headline == null){
            headline = "Null String";
         }
      }
      return(headline);
   }

   /**
    * Reads the gdp bundle into a new table, choosing between two fill modes: if the bundle cannot
    * be found every cell gets one error message, otherwise each cell gets the value of key
    * gdp_i_j, or null when that key is absent.
    */
   private static void loadGdpHeadlines(){
      ResourceBundle prop = null;
      try{
         // The lookup failure is caught so that a missing file fills the table with a message
         // instead of stopping initialize and the loaders after it.
         prop = ResourceBundle.getBundle("assets.properties.gdp",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      // Allocated before the branch so the table exists in both outcomes; its 37 by 3 size must
      // match the bounds checks in the getters.
      gdpHeadlines = new String[37][3];
      if(prop == null){
         // The same message is stored in every cell, so any lookup on this table returns "Could
         // not find assets.properties.gdp file".
         String errorString = String.format("Could not find %s file", "assets.properties.gdp");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               gdpHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 5, variant 2 gives the key gdp_5_2; rows and variants are numbered from
               // zero.
               String key = String.format("gdp_%d_%d", i, j);
               try{
                  gdpHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  // Storing null keeps one missing key from failing the whole load; the getter
                  // turns the null into "Null String".
                  gdpHeadlines[i][j] = null;
               }
            }
         }
      }
   }
   
   /**
    * Same procedure as the gdp loader for the cpi bundle, with keys such as cpi_0_0 up to
    * cpi_36_2.
    */
   private static void loadCpiHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.cpi",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      // Replaces any earlier table with a fresh one, so no value from an earlier load can remain
      // in it.
      cpiHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.cpi");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               cpiHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 12, variant 1 reads the key cpi_12_1.
               String key = String.format("cpi_%d_%d", i, j);
               try{
                  cpiHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  // An absent key leaves just this cell null while the loop continues with the
                  // next variant.
                  cpiHeadlines[i][j] = null;
               }
            }
         }
      }
   }
   
   /**
    * Fills the tbill table used for bond index 0, with keys tbill_i_j and the same missing bundle
    * and missing key handling.
    */
   private static void loadTbillHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.tbill",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      tbillHeadlines = new String[37][3];
      if(prop == null){
         // Yields the message "Could not find assets.properties.tbill file" for every cell.
         String errorString = String.format("Could not find %s file", "assets.properties.tbill");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               tbillHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 12, variant 0 reads the key tbill_12_0.
               String key = String.format("tbill_%d_%d", i, j);
               try{
                  tbillHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  tbillHeadlines[i][j] = null;
               }
            }
         }
      }
   }
   
   /**
    * Fills the tnote table used for bond index 1; a missing bundle fills every cell with one
    * message and a missing key leaves that cell null.
    */
   private static void loadTnoteHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.tnote",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      tnoteHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.tnote");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               tnoteHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 36, variant 2, the last cell, reads the key tnote_36_2.
               String key = String.format("tnote_%d_%d", i, j);
               try{
                  tnoteHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  tnoteHeadlines[i][j] = null;
               }
            }
         }
      }
   }
   
   /**
    * Fills the tbond table used for bond index 2, with keys tbond_i_j.
    */
   private static void loadTbondHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.tbond",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      tbondHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.tbond");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               tbondHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 0, variant 1 reads the key tbond_0_1.
               String key = String.format("tbond_%d_%d", i, j);
               try{
                  tbondHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  tbondHeadlines[i][j] = null;
               }
            }
         }
      }
   }
   
   /**
    * Fills the hugemart table used for large cap index 0; the key prefix hugemart must match the
    * entries in its bundle.
    */
   private static void loadHugemartHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.hugemart",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      hugemartHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.hugemart");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               hugemartHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 7, variant 2 reads the key hugemart_7_2.
               String key = String.format("hugemart_%d_%d", i, j);
               try{
                  hugemartHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  hugemartHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the universal table used for large cap index 1, with keys universal_i_j.
    */
   private static void loadUniversalHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.universal",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      universalHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.universal");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               universalHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 3, variant 0 reads the key universal_3_0.
               String key = String.format("universal_%d_%d", i, j);
               try{
                  universalHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  universalHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the kessel table used for large cap index 2; any cell left null later appears to
    * callers as "Null String".
    */
   private static void loadKesselHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.kessel",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      kesselHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.kessel");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               kesselHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 20, variant 1 reads the key kessel_20_1.
               String key = String.format("kessel_%d_%d", i, j);
               try{
                  kesselHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  kesselHeadlines[i][j] = null;
               }
            }
         }
      }
   }
   
   /**
    * Fills the wilson table used for large cap index 3, with keys wilson_i_j.
    */
   private static void loadWilsonHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.wilson",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      wilsonHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.wilson");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               wilsonHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 9, variant 2 reads the key wilson_9_2.
               String key = String.format("wilson_%d_%d", i, j);
               try{
                  wilsonHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  wilsonHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the agriculture table used for commodity index 0, with keys agriculture_i_j.
    */
   private static void loadAgricultureHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.agriculture",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      agricultureHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.agriculture");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               agricultureHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 15, variant 0 reads the key agriculture_15_0.
               String key = String.format("agriculture_%d_%d", i, j);
               try{
                  agricultureHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  agricultureHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the industrial table used for commodity index 1; a bundle that cannot be found still
    * yields a full table of error messages.
    */
   private static void loadIndustrialHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.industrial",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      industrialHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.industrial");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               industrialHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 1, variant 1 reads the key industrial_1_1.
               String key = String.format("industrial_%d_%d", i, j);
               try{
                  industrialHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  industrialHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the energy table used for commodity index 2, with keys energy_i_j.
    */
   private static void loadEnergyHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.energy",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      energyHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.energy");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               energyHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 30, variant 2 reads the key energy_30_2.
               String key = String.format("energy_%d_%d", i, j);
               try{
                  energyHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  energyHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the precious table used for commodity index 3, with keys precious_i_j.
    */
   private static void loadPreciousHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.precious",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      preciousHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.precious");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               preciousHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 4, variant 0 reads the key precious_4_0.
               String key = String.format("precious_%d_%d", i, j);
               try{
                  preciousHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  preciousHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the je table used for mid cap index 0; the key prefix is the two letters je.
    */
   private static void loadJeHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.je",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      jeHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.je");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               jeHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 11, variant 1 reads the key je_11_1.
               String key = String.format("je_%d_%d", i, j);
               try{
                  jeHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  jeHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the tristate table used for mid cap index 1, with keys tristate_i_j.
    */
   private static void loadTristateHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.tristate",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      tristateHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.tristate");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               tristateHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 22, variant 2 reads the key tristate_22_2.
               String key = String.format("tristate_%d_%d", i, j);
               try{
                  tristateHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  tristateHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the martins table used for mid cap index 2, with keys martins_i_j.
    */
   private static void loadMartinsHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.martins",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      martinsHeadlines = new String[37][3];
      if(prop == null){
         String errorString = String.format("Could not find %s file", "assets.properties.martins");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               martinsHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 6, variant 0 reads the key martins_6_0.
               String key = String.format("martins_%d_%d", i, j);
               try{
                  martinsHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  martinsHeadlines[i][j] = null;
               }
            }
         }
      }
   }

   /**
    * Fills the archway table used for mid cap index 3, the last loader that initialize calls
    * before it sets its flag.
    */
   private static void loadArchwayHeadlines(){
      ResourceBundle prop = null;
      try{
         prop = ResourceBundle.getBundle("assets.properties.archway",ResourceControl.noCacheValue);
      }catch (MissingResourceException ex){
         // prop stays null; handled below
      }
      archwayHeadlines = new String[37][3];
      if(prop == null){
         // Yields the message "Could not find assets.properties.archway file" for every cell.
         String errorString = String.format("Could not find %s file", "assets.properties.archway");
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               archwayHeadlines[i][j] = errorString;
            }
         }
      }else{
         for(int i = 0; i < 37; i++){
            for(int j = 0; j < 3; j++){
               // Priority 36, variant 0 reads the key archway_36_0.
               String key = String.format("archway_%d_%d", i, j);
               try{
                  archwayHeadlines[i][j] = prop.getString(key);
               }catch(MissingResourceException ex){
                  // A missing key here is later reported as "Null String" by getSecurityHeadline.
                  archwayHeadlines[i][j] = null;
               }
            }
         }
      }
   }

}
