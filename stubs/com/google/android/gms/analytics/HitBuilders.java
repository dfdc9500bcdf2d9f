// Stand-in for Google Analytics' hit builders: each collects a hit's parameters, build() gives them.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		HitBuilder(String type) {
			// Keys here lack the leading & of the library's parameter names, so a built hit holds
			// t, ec or cd1 where Google Analytics has &t, &ec or &cd1.
			params.put("t", type);
		}

		@SuppressWarnings("unchecked")
		T set(String name, Object value) {
			params.put(name, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(params);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("el", label);
		}

		public EventBuilder setCustomDimension(int index, String dimension) {
			return set("cd" + index, dimension);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId) {
			return set("ti", transactionId);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("ta", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("tr", revenue);
		}

		public TransactionBuilder setTax(double tax) {
			return set("tt", tax);
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("ts", shipping);
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			return set("cu", currencyCode);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId) {
			return set("ti", transactionId);
		}

		public ItemBuilder setName(String name) {
			return set("in", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("ic", sku);
		}

		public ItemBuilder setPrice(double price) {
			return set("ip", price);
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("iq", quantity);
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			return set("cu", currencyCode);
		}
	}
}
