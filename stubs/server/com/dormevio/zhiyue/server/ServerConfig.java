package com.dormevio.zhiyue.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the product's server (stubs/server, not the product's code): its fixed
 * configuration, which is all the fixed data it has. Order types, each type's default buyer
 * fields, the app's clips, the app resource, and the images those name (solid-colour PNGs made
 * here). Keys are the app's meta field names.
 */
final class ServerConfig {

	static final String RESERVATION = "1";
	static final String PRODUCT = "2";

	// ClipMeta.ColumnType ordinals
	private static final int NORMAL = 0;
	private static final int ORDER = 8;

	private ServerConfig() {
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static Map<String, Object> orderTypes() {
		return map("items", Arrays.asList(map("id", RESERVATION, "name", "预约"), map("id", PRODUCT, "name", "商品")));
	}

	static boolean isOrderType(String type) {
		return RESERVATION.equals(type) || PRODUCT.equals(type);
	}

	/**
	 * The type's default buyer fields, or null for an unknown type.
	 */
	static Map<String, Object> orderDefaults(String type) {
		if (!isOrderType(type)) {
			return null;
		}
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		fields.add(field("name", "姓名"));
		fields.add(field("tel", "手机"));
		fields.add(field("address", "地址"));
		fields.add(field("qq", "QQ"));
		fields.add(field("email", "邮箱"));
		fields.add(field("remark", "备注"));
		return map("fields", fields);
	}

	private static Map<String, Object> field(String name, String title) {
		return map("name", name, "title", title);
	}

	static Map<String, Object> clips() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		items.add(clip("101", "本地新闻", "list", NORMAL, 1, 3, "conf-clip-101", "conf-icon-101",
				Arrays.asList(map("id", "11", "name", "要闻"), map("id", "12", "name", "民生"))));
		items.add(clip("102", "生活服务", "card", NORMAL, 1, 2, "conf-clip-102", "conf-icon-102",
				new ArrayList<Object>()));
		items.add(clip("103", "美食推荐", "list", NORMAL, 0, 1, "conf-clip-103", "conf-icon-103",
				new ArrayList<Object>()));
		items.add(clip("104", "社区活动", "list", NORMAL, 2, 0, "conf-clip-104", "conf-icon-104",
				new ArrayList<Object>()));
		items.add(clip("105", "我的订单", "list", ORDER, 0, 0, "conf-clip-105", "conf-icon-105",
				new ArrayList<Object>()));
		return map("items", items);
	}

	private static Map<String, Object> clip(String id, String name, String template, int type, int contrib,
			int showType, String image, String icon, List<?> tags) {
		return map("id", id, "name", name, "template", template, "tags", tags, "type", type, "contrib", contrib,
				"showType", showType, "image", image, "icon", icon);
	}

	/**
	 * The clip's name, or null when the app has no clip with this id.
	 */
	static String clipName(String clipId) {
		for (Object clip : (List<?>) clips().get("items")) {
			Map<?, ?> map = (Map<?, ?>) clip;
			if (map.get("id").equals(clipId)) {
				return (String) map.get("name");
			}
		}
		return null;
	}

	static Map<String, Object> appResource() {
		List<Map<String, Object>> headLines = new ArrayList<Map<String, Object>>();
		headLines.add(headLine("conf-head-1", "本周新闻速览", 0, Arrays.asList("conf-head-1")));
		headLines.add(headLine("conf-head-2", "社区图集", 1, Arrays.asList("conf-gallery-1", "conf-gallery-2")));
		headLines.add(headLine("conf-head-3", "街拍照片", 2, Arrays.asList("conf-head-3")));
		return map("headLines", headLines, "naviTitleImg", "conf-title");
	}

	private static Map<String, Object> headLine(String imageId, String title, int action, List<String> images) {
		List<Map<String, Object>> imageInfos = new ArrayList<Map<String, Object>>();
		for (String id : images) {
			imageInfos.add(map("imageId", id, "width", 480, "height", 240));
		}
		Map<String, Object> article = map("title", title, "likeAble", 1, "share", 1, "href", 0, "cmtAble", 1,
				"action", action, "content", map("imageInfos", imageInfos));
		return map("imageId", imageId, "title", title, "atom", map("article", article));
	}

	/**
	 * Every image id the configuration names, each a solid-colour PNG.
	 */
	static Map<String, byte[]> images() throws IOException {
		Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
		images.put("conf-title", png(200, 44, new Color(0xC0392B)));
		images.put("conf-head-1", png(480, 240, new Color(0x2980B9)));
		images.put("conf-head-2", png(480, 240, new Color(0x27AE60)));
		images.put("conf-head-3", png(480, 240, new Color(0x8E44AD)));
		images.put("conf-gallery-1", png(480, 240, new Color(0xD35400)));
		images.put("conf-gallery-2", png(480, 240, new Color(0x16A085)));
		int[] colours = { 0xE74C3C, 0x3498DB, 0xF1C40F, 0x1ABC9C, 0x9B59B6 };
		for (int i = 0; i < colours.length; i++) {
			images.put("conf-clip-10" + (i + 1), png(120, 120, new Color(colours[i])));
			images.put("conf-icon-10" + (i + 1), png(48, 48, new Color(colours[i])));
		}
		return images;
	}

	private static byte[] png(int width, int height, Color colour) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
