package com.rensara.sdk.pay.mimopay;

/**
 * Texts of the Mimopay screens in Dutch, handed to Mimopay.setUiLanguage.
 */
public class CustomLang {

	public static final String[] mDutch = {
		"Betaling",
		"Kies uw betaalmethode",
		"Telefoonnummer",
		"Vouchercode",
		"Bedrag",
		"Betalen",
		"Annuleren",
		"Even geduld a.u.b.",
		"Betaling gelukt",
		"Betaling mislukt",
	};
}
