/*
 * Holds the state of one purchase. Product data is copied in at construction, while the order id,
 * status, error reason and the ids from the SDK and channel are set later by the payment code. The
 * static product table is guarded by its own lock, so registration and lookups may run on
 * different threads. The pay channel is not stored; it is worked out again on each call from the
 * product's channel-id map.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * One order of the game. Products are registered once with regProduct; new OrderInfo(pid) then
 * takes the product's name, price and channel ids from that registry. Status: 1 checking,
 * 2 paid, 3 failed, 7 unknown product, 8 bad order id.
 */
public class OrderInfo {

    private static class Product {
        String desc;
        float price;
        Map<String, String> sdkPids;
    }

    /**
     * Keyed by the game's product id; a second regProduct with the same pid replaces the earlier
     * entry.
     */
    private static final Map<String, Product> products = new HashMap<String, Product>();

    private String productId;
    private String productName;
    private float productCurrentPrice;
    /**
     * Exchange ratio 10 and count 1 are fixed defaults: this class has no setter for either, so
     * every order reports these values.
     */
    private int productExchangeRatio = 10;
    private int count = 1;
    private Map<String, String> sdkPids = new HashMap<String, String>();
    private String orderId;
    private int orderStatus = 0;
    private String orderErrReason;
    private String orderDesc;
    private String orderEtc;
    private String orderCurrency;
    private String curOrderChannel;
    private String sdkOrderId;
    private String signature;
    private String qrCodeParams;
    private boolean webPayment = false;

    public static void regProduct(String pid, String desc, float price, int speciesid) {
        regProduct(pid, desc, price, speciesid, null);
    }

    /** sdkPids maps a pay channel to that channel's own id of the product. */
    public static void regProduct(String pid, String desc, float price, int speciesid, Map<String, String> sdkPids) {
        Product p = new Product();
        p.desc = desc;
        p.price = price;
        // The caller's map is copied, so later changes to it don't reach the registry; null
        // becomes an empty map.
        p.sdkPids = sdkPids == null ? new HashMap<String, String>() : new HashMap<String, String>(sdkPids);
        synchronized (products) {
            products.put(pid, p);
        }
    }

    public static boolean hasProduct(String pid) {
        synchronized (products) {
            // A null pid gives false even if a product was registered under the null key.
            return pid != null && products.containsKey(pid);
        }
    }

    public OrderInfo(String pid) {
        productId = pid;
        Product p;
        synchronized (products) {
            // An unknown or null pid leaves the name null, the price 0 and sdkPids as the order's
            // own empty map.
            p = pid == null ? null : products.get(pid);
        }
        if (p != null) {
            productName = p.desc;
            productCurrentPrice = p.price;
            // The registry's map is shared, not copied: every order of this product sees the same
            // map, and changes made through getSdkPids reach the registry.
            sdkPids = p.sdkPids;
        }
    }

    /** The channel that pays for this product: the first held channel that has an id for it. */
    public String getPayChannel() {
        // Needs SdkMgr.init to have run and its instance to be an SdkBase, because the cast and
        // the call use that instance directly.
        return ((SdkBase) SdkMgr.getInst()).choosePayChannel(sdkPids);
    }

    public String getOrderChannel() {
        // Same as getPayChannel; curOrderChannel is a separate field that this class never sets.
        return getPayChannel();
    }

    public String getCurOrderChannel() {
        return curOrderChannel;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public int getProductExchangeRatio() {
        return productExchangeRatio;
    }

    public int getCount() {
        return count;
    }

    public Map<String, String> getSdkPids() {
        return sdkPids;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getQrCodeParams() {
        return qrCodeParams;
    }

    public boolean isWebPayment() {
        return webPayment;
    }
}
