/*
 * Parses one purchase's JSON inside the constructor and keeps the raw JSON and signature next to
 * the fields it extracts. A missing key becomes an empty string or 0 through optString and optInt,
 * and the token falls back from "token" to "purchaseToken". Malformed JSON throws JSONException
 * before any field is set.
 */
package beltanex.games.diamonds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it, read from its JSON data.
 */
public final class ProductInfo {
	public final String itemType;
	public final String sku;
	public final String token;
	public final String payload;
	public final int purchaseState;
	public final String json;
	public final String signature;

	public ProductInfo(String itemType, String json, String signature) throws JSONException {
		JSONObject data = new JSONObject(json);
		this.itemType = itemType;
		this.sku = data.optString("productId");
		this.token = data.optString("token", data.optString("purchaseToken"));
		this.payload = data.optString("developerPayload");
		this.purchaseState = data.optInt("purchaseState");
		this.json = json;
		this.signature = signature;
	}
}
