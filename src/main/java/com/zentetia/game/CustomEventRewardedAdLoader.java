/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentetia.game;

public class CustomEventRewardedAdLoader{
}
