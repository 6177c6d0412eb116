package com.dormevio.zhiyue.android.model.meta.card;

public class CardLink {

	public enum ShowType {
		LIST, CARD;

		/**
		 * The show type named by template (case ignored), or def when it names none.
		 */
		public static ShowType getType(String template, ShowType def) {
			if (template == null) {
				return def;
			}
			for (ShowType type : values()) {
				if (type.name().equalsIgnoreCase(template.trim())) {
					return type;
				}
			}
			return def;
		}
	}
}
