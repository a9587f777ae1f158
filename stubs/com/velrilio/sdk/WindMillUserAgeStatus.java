/*
 * Stand-in for the WindMill ads SDK (an ad service, not part of this build).
 */
package com.velrilio.sdk;

public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusUnknown, WindAgeRestrictedStatusYES, WindAgeRestrictedStatusNO
}
