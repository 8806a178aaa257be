package com.talvetra.gamesdk.util;

/**
 * Star sign, with the Chinese name the API sends.
 */
public enum MDKConstellationType {
	Aries("白羊座"),
	Taurus("金牛座"),
	Gemini("双子座"),
	Cancer("巨蟹座"),
	Leo("狮子座"),
	Virgo("处女座"),
	Libra("天秤座"),
	Scorpio("天蝎座"),
	Sagittarius("射手座"),
	Capricorn("摩羯座"),
	Aquarius("水瓶座"),
	Pisces("双鱼座"),
	Unknown("未知");

	private final String name;

	MDKConstellationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The sign with that Chinese name, or Unknown when none matches.
	 */
	public static MDKConstellationType fromName(String name) {
		if (name != null) {
			String trimmed = name.trim();
			for (MDKConstellationType type : values()) {
				if (type.name.equals(trimmed)) {
					return type;
				}
			}
		}
		return Unknown;
	}
}
