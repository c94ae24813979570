/*
 * Returns the legal pages' base URL and bare page names as separate strings. baseUrl appends
 * "static" directly, so a server URL ending in a slash gets it as a path segment. getLegalPages
 * keeps LegalPage's declaration order, leaving out TERMS_REGISTER.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.config.connection.ConnectionSettings
import com.zalretro.passenger.ui.fragment.info.LegalPage

/**
 * The file names of the legal pages, used as <base>/legal/<page>.html.
 */
object LegalLinks {

    /** Where the pages are served: under the server's base URL. */
    val baseUrl: String
        get() = ConnectionSettings.baseUrl + "static"

    fun getTermsPage(): String = "terms"

    fun getSalesPage(): String = "sales"

    fun getAppTermsPage(): String = "app_terms"

    fun getPrivacyPolicyPage(): String = "privacy"

    fun getAcceptableUsePage(): String = "acceptable_use"

    fun getEulaPage(): String = "eula"

    fun getThirdPartyLicensesPage(): String = "licenses"

    /** The rows of the legal screen; computed per call, as LegalPage's constants call this object. */
    fun getLegalPages(): List<LegalPage> = LegalPage.values().filter { it != LegalPage.TERMS_REGISTER }
}
