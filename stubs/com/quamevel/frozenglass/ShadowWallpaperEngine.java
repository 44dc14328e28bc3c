/*
 * Stand-in for the part of Android's wallpaper manager that an engine asks about: an engine that the manager
 * attached and shows on the home screen is visible and no preview.
 */
package com.quamevel.frozenglass;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	@Implementation
	public boolean isPreview() {
		return false;
	}

	@Implementation
	public boolean isVisible() {
		return true;
	}
}
