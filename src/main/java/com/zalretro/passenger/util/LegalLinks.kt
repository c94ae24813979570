package com.zalretro.passenger.util

import com.zalretro.passenger.ui.fragment.info.LegalPage

/**
 * The legal pages: their file names under `<base>/legal/` and the rows of the legal screen.
 */
object LegalLinks {

    fun getTermsPage(): String = "terms"

    fun getSalesPage(): String = "sales"

    fun getAppTermsPage(): String = "app_terms"

    fun getPrivacyPolicyPage(): String = "privacy"

    fun getAcceptableUsePage(): String = "acceptable_use"

    fun getEulaPage(): String = "eula"

    fun getThirdPartyLicensesPage(): String = "licenses"

    /**
     * Every page but the registration-only terms, in display order.
     */
    fun getLegalPages(): List<LegalPage> = LegalPage.values().filter { it != LegalPage.TERMS_REGISTER }
}
