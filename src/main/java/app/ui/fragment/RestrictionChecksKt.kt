/*
 * Reports whether a profile has a login account whose service type is not 1.
 */
package app.ui.fragment

import app.model.UserProfile

fun UserProfile.isRestricted(): Boolean {
    if ( this.hasLoginAccount == 1.toByte() &&
        this.loginServiceType != 1.toByte()
    ) {
        return true
    }
    return false
}
