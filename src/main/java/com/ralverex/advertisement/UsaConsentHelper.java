/*
 * Reads the IAB privacy strings kept in the default SharedPreferences and turns them into
 * ConsentStatus values. A US user counts as opted out when the US Privacy string has 'Y' as its
 * third character, or when any listed US GPP section has a sale opt-out of 1. TCF consent comes
 * from the IABTCF_PurposeConsents digit string. hasUsPrivacySignal only reports whether any US
 * data exists, while applyUsOptOutIfNeeded turns consent on and marks a safe region for US users
 * who are not opted out.
 */
package com.ralverex.advertisement;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.iab.gpp.encoder.GppModel;
import com.iab.gpp.encoder.section.UsCaV1;
import com.iab.gpp.encoder.section.UsCoV1;
import com.iab.gpp.encoder.section.UsCtV1;
import com.iab.gpp.encoder.section.UsNatV1;
import com.iab.gpp.encoder.section.UsUtV1;
import com.iab.gpp.encoder.section.UsVaV1;
import com.ralverex.FriendsApplication;

import logging.Logger2;

public abstract class UsaConsentHelper {
  private final static Logger2 logger = Logger2.getLogger("ConsentHelperUSA");

  // Methods --------------------------------------------------------------------------------------------

  public static FriendsConsentHelper.ConsentStatus getConsentStatus() {
    // Only the first TCF digit is checked: '1' gives HasConsent, '0' gives HasNoConsent, and
    // anything else gives NoData.
    final FriendsConsentHelper.ConsentStatus currentConsentState = readTcfConsent();
    if (currentConsentState == FriendsConsentHelper.ConsentStatus.NoData)
      return FriendsConsentHelper.ConsentStatus.NoData;
    return currentConsentState;
  }


  /**
   * Outside the US or exempt region the result is NoData and no strings are read; otherwise
   * consent means not opted out in either source, and with updateSafeRegion true the result is
   * also saved through setSafeRegion.
   */
  public static FriendsConsentHelper.ConsentStatus getUsaConsentStatus(boolean updateSafeRegion) {
    if (FriendsConsentHelper.isUsOrExempt() == false)
      return FriendsConsentHelper.ConsentStatus.NoData;
    boolean hasConsent = !isOptedOut();
    if(updateSafeRegion)
      FriendsConsentHelper.setSafeRegion(hasConsent);
    return hasConsent ? FriendsConsentHelper.ConsentStatus.HasConsent : FriendsConsentHelper.ConsentStatus.HasNoConsent;
  }

  /**
   * A new array is built on each call; its order sets which GPP section is tested first.
   */
  private static int[] getConsentSectionIds() {
   	return new int[]
    {
    		UsNatV1.ID,
				UsCaV1.ID,
    		UsVaV1.ID,
    		UsCoV1.ID,
    		UsUtV1.ID,
				UsCtV1.ID,
    };
  }

  /**
   * Any of three sources counts as a US signal: a matching section in the GPP string, a matching
   * id in the section list, or a US Privacy string other than "1---".
   */
  public static boolean hasUsPrivacySignal(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    final int sections[] = getConsentSectionIds();

    // A GPP string that fails to parse only prints a stack trace, and the check falls through to
    // the id lists.
    String header = preferences.getString("IABGPP_HDR_GppString", "");
    if (!header.isEmpty()) {
      try {
        GppModel stringParser = new GppModel(header);
        for (int section : sections)
          if (stringParser.hasSection(section))
            return true;

      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    // IABGPP_GppSID is used first, and IABGPP_HDR_Sections only when that is empty. For example
    // "2~7" splits into "2" and "7", and each part is compared as text with every listed section
    // id.
    String ids = preferences.getString("IABGPP_GppSID", "");
    if (ids.isEmpty())
      ids = preferences.getString("IABGPP_HDR_Sections", "");
    if (!ids.isEmpty()) {
      String [] idsArray = ids.split("~");
      for (String id : idsArray)
        for (int section : sections)
          if (id.equals(String.valueOf(section)))
            return true;
    }

    ids = preferences.getString("IABUSPrivacy_String", "");
    // Any non-empty value other than "1---" counts, even one too short or malformed to parse.
    if (!ids.isEmpty() && !ids.equals("1---"))
      return true;

    return false;
  }

  /**
   * Each section class is cast to reach its own getSaleOptOut. Any exception from the lookup or
   * cast is printed and leaves optOut null.
   */
  private static boolean isSectionOptedOut(GppModel stringParser, int section) {
    Integer optOut = null;
    try {
      if (section == UsNatV1.ID)
        optOut = ((UsNatV1) stringParser.getSection(UsNatV1.ID)).getSaleOptOut();
      else if (section == UsCaV1.ID)
        optOut = ((UsCaV1) stringParser.getSection(UsCaV1.ID)).getSaleOptOut();
      else if (section == UsVaV1.ID)
        optOut = ((UsVaV1) stringParser.getSection(UsVaV1.ID)).getSaleOptOut();
      else if (section == UsCoV1.ID)
        optOut = ((UsCoV1) stringParser.getSection(UsCoV1.ID)).getSaleOptOut();
      else if (section == UsUtV1.ID)
        optOut = ((UsUtV1) stringParser.getSection(UsUtV1.ID)).getSaleOptOut();
      else if (section == UsCtV1.ID)
        optOut = ((UsCtV1) stringParser.getSection(UsCtV1.ID)).getSaleOptOut();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Null, from an exception or an id outside the list, and any value other than 1 both give
    // false.
    return optOut != null && optOut == 1; // 1 = opted out
  }

  /**
   * The US Privacy string is checked first and wins outright; the GPP result decides only when it
   * does not show an opt-out.
   */
  private static boolean isOptedOut() {
    Context context = FriendsApplication.getInstance();
    if (isUspOptedOut(context))
			return true;
    final boolean hasGpp = isGppOptedOut(context);
    if(hasGpp == false)
    	return false;
  	return true;
  }

  private static boolean isUspOptedOut(Context context) {
  	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
  	String value = preferences.getString("IABUSPrivacy_String", "");

  	// A value shorter than three characters is also treated as not opted out. For example "1YYN"
  	// has 'Y' at index 2 and is opted out, while "1YNN" is not.
  	if (value.isEmpty())
  		return false;
  	// sale: 3 char
  	if (value.length() >= 3 && value.charAt(2) == 'Y')
  		return true;

  		return false;
  }

  private static boolean isGppOptedOut(Context context) {
  	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
  	String value = preferences.getString("IABGPP_HDR_GppString", "");

  	if (value.isEmpty())
  		return false;

  	// Returns on the first present section with a sale opt-out. A parse failure is logged and
  	// counts as not opted out.
  	final int sections[] = getConsentSectionIds();
  	try {
  		GppModel stringParser = new GppModel(value);
			for (int section : sections) {
					if (stringParser.hasSection(section)) {
						final boolean isOptedOut = isSectionOptedOut(stringParser, section);
						if (isOptedOut)
							return true;
					}
			}
  	}
  	catch (Exception e) {
  		logger.error("isUserOptedOut2", e);
  	}

  	return false;
  }

  /**
   * Same check as the body of getConsentStatus: only index 0 (purpose 1) is read, so "1000" gives
   * HasConsent and "x..." gives NoData.
   */
  private static FriendsConsentHelper.ConsentStatus readTcfConsent(){
    final Context context = FriendsApplication.getInstance();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    final String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
    if(purposeConsents.isEmpty())
      return FriendsConsentHelper.ConsentStatus.NoData;
    final char firstLetter = purposeConsents.charAt(0);
    if(firstLetter == '1')
      return FriendsConsentHelper.ConsentStatus.HasConsent;
    if(firstLetter == '0')
      return FriendsConsentHelper.ConsentStatus.HasNoConsent;
    return FriendsConsentHelper.ConsentStatus.NoData;
  }

  /**
   * An empty string gives NoData, but any other value needs more than three characters and '1' at
   * indexes 0, 2 and 3, with index 1 ignored. For example "1011" gives HasConsent, "1101" gives
   * HasNoConsent, and "101" gives HasNoConsent because it is too short.
   */
  public static FriendsConsentHelper.ConsentStatus readTcfPurposeConsent(){
    final Context context = FriendsApplication.getInstance();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    final String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
    if(purposeConsents.isEmpty())
      return FriendsConsentHelper.ConsentStatus.NoData;
    return
            (purposeConsents.length() > 3)&&(purposeConsents.charAt(0) == '1')&&(purposeConsents.charAt(2) == '1')&&(purposeConsents.charAt(3) == '1')
                    ? FriendsConsentHelper.ConsentStatus.HasConsent
                    : FriendsConsentHelper.ConsentStatus.HasNoConsent;
  }

  /**
   * Only acts for US or exempt users who are not opted out. It never calls
   * enableConsentForUsa(false), so an opted-out user gets no change here.
   */
  public static void applyUsOptOutIfNeeded() {
    if (!FriendsConsentHelper.isUsOrExempt())
      return;

    final boolean isOptedIn = !isOptedOut();
    if(isOptedIn == true) {
    	FriendsConsentHelper.enableConsentForUsa(true);
    	FriendsConsentHelper.setSafeRegion(true);
    }
  }
}
