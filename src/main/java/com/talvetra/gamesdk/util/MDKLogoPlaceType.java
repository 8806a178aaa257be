package com.talvetra.gamesdk.util;

/**
 * Where the floating user-centre logo sits on the screen.
 */
public enum MDKLogoPlaceType {
	MDKLogoPlaceTypeLeftTop,
	MDKLogoPlaceTypeLeftMiddle,
	MDKLogoPlaceTypeLeftBottom,
	MDKLogoPlaceTypeRightTop,
	MDKLogoPlaceTypeRightMiddle,
	MDKLogoPlaceTypeRightBottom
}
