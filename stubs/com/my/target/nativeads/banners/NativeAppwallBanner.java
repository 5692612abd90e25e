/*
 * Stand-in for myTarget's NativeAppwallBanner, a banner of an ad showcase: the type only.
 */
package com.my.target.nativeads.banners;

public class NativeAppwallBanner
{
}
