/*
 * Adds no behaviour; startActivityByOrientation launches it when landscape is locked.
 */
package com.norriren.hairclipperlite;

public class SettingsActivityLandscape extends SettingsActivity {}
