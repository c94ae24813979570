/*
 * Pairs each legal document's page name from LegalLinks with the string resource used as its
 * title. TERMS, TERMS_OGA and TERMS_REGISTER point at the same terms page under different titles.
 * The constant names act as the row tags in LegalFragment.
 */
package com.zalretro.passenger.ui.fragment.info

import com.zalretro.passenger.R
import com.zalretro.passenger.util.LegalLinks

enum class LegalPage(val page: String, val titleId: Int) {
  TERMS(LegalLinks.getTermsPage(), R.string.about_legal_terms_splyt),
  TERMS_OGA(LegalLinks.getTermsPage(), R.string.about_legal_terms),
  SALES(LegalLinks.getSalesPage(), R.string.about_legal_sales),
  APP_TERMS(LegalLinks.getAppTermsPage(), R.string.about_legal_terms_app),
  PRIVACY_POLICY(LegalLinks.getPrivacyPolicyPage(), R.string.about_legal_privacy),
  ACCEPTABLE_USE(LegalLinks.getAcceptableUsePage(), R.string.about_legal_acceptable_use),
  EULA(LegalLinks.getEulaPage(), R.string.about_legal_eula),
  THIRD_PARTY_LICENSES(LegalLinks.getThirdPartyLicensesPage(), R.string.about_legal_licenses),
  TERMS_REGISTER(LegalLinks.getTermsPage(), R.string.registration_terms_terms);
}
