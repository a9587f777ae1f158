/*
 * Stand-in for the WindMill ads SDK (an ad service, not part of this build).
 */
package com.windmill.sdk;

public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusUnknown, WindAgeRestrictedStatusYES, WindAgeRestrictedStatusNO
}
