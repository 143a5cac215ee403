// Stand-in for the mall server (ServerUrls' mall root, and the shop's calls on the api root: Order/GetDiscount,
// Voucher/Center, Voucher/Claim), part of the server stand-in. Run input (Store.content): "products" (GoodsEntity
// objects, Article_StockCount is the stock and goes down with each order), "shop_home" (the native home's columns:
// {advertisement: [AdvertiseEntity], articles: [product ids]}), "regions" ({Id, Name, ParentId}: provinces have
// ParentId 0, cities a province's Id, areas a city's Id), "postage" ({Province, Amount}: the freight to a province;
// a province not listed gets no delivery) and "coupons" (VoucherCenterEntity objects offered in the coupon centre;
// Center_ArticleID ties a single-goods coupon to its product).
// The users' carts, addresses and claimed coupons are kept here, their orders in Store. Prices are the products'
// own, in yuan; points (Store.points) pay 1 yuan a 100, whole yuan, up to the goods' amount.
// The payment services an order goes through (WeChat Pay, Alipay) are not rebuilt: asked whether an order was paid,
// they answer unpaid, so an order stays pending pay. Nothing in the app or the stand-ins can change that; only test
// code may set another answer, by writing BackendServer's private field "paid".
package server;

import static server.BackendServer.expired;
import static server.BackendServer.fail;
import static server.BackendServer.ok;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopRoutes {
    /** Order_Status: 1 unpaid, 2 paid (to ship), 16 shipped, 32 done (the app's values); 4 cancelled (never shown). */
    private static final int UNPAID = 1, PAID = 2, SHIPPED = 16, CANCELLED = 4;
    private final BackendServer server;
    private final Store store;
    private final Gson gson = new Gson();
    private final List<CartItem> cart = new ArrayList<CartItem>();
    private final List<Address> addresses = new ArrayList<Address>();
    private final List<Voucher> vouchers = new ArrayList<Voucher>();
    private int lastId;

    /** CartItemEntity, with its owner. */
    static class CartItem {
        transient String owner;
        int Cart_ID, Cart_ArticleID, Cart_Count, Cart_ArticleStatus;
        String Cart_ArticleTitle, Cart_ArticleIntro, Cart_ArticleUrl, Cart_ArticleImageUrl, Cart_SKU;
        float Cart_ArticleSpecialPrice;
    }

    /** AddressEntity. */
    static class Address {
        int Shipping_ID, Shipping_UserId;
        String Shipping_Recipient, Shipping_Phone, Shipping_Country, Shipping_Province, Shipping_City, Shipping_Area,
                Shipping_Address, Shipping_Zipcode;
        boolean Shipping_Selected;
    }

    /** VoucherEntity: a coupon claimed from the centre; State 1 once an order used it. */
    static class Voucher {
        transient String owner;
        transient int center;
        int ID, VoucherID, Type, ArticleID, State;
        String Title, StartTime, EndTime;
        float Purchase, Amount;
    }

    ShopRoutes(BackendServer server) {
        this.server = server;
        store = server.store;
        server.routes.put("Home/Page", this::homePage);
        server.routes.put("Article/Detail", r -> {
            JsonObject p = sent(number(r, "id"));
            return p == null ? fail(1, "商品不存在") : ok(p);
        });
        server.routes.put("ShoppingCart/AddToCart", this::addToCart);
        server.routes.put("ShoppingCart/List", this::cartList);
        server.routes.put("ShoppingCart/Delete", this::cartDelete);
        server.routes.put("Address/List", this::addressList);
        server.routes.put("Address/Save", this::addressSave);
        server.routes.put("Address/Delete", this::addressDelete);
        server.routes.put("Address/Provinces", r -> ok(regions(0)));
        server.routes.put("Address/Cities", r -> ok(regions(number(r, "provinceId"))));
        server.routes.put("Address/Areas", r -> ok(regions(number(r, "cityId"))));
        server.routes.put("Order/GetPostageAmount", this::postage);
        server.routes.put("Order/GetDiscount", this::discount);
        server.routes.put("Order/Submit", this::submit);
        server.routes.put("Order/List", this::orderList);
        server.routes.put("Order/Detail", r -> order(r, "id"));
        server.routes.put("Order/Status", this::status);
        server.routes.put("Order/Cancel", this::cancel);
        server.routes.put("Order/Pay", this::pay);
        server.routes.put("Order/Count", this::count);
        server.routes.put("Voucher/List", this::voucherList);
        server.routes.put("Voucher/Center", this::center);
        server.routes.put("Voucher/Claim", this::claim);
    }

    private static int number(BackendServer.Request r, String name) {
        String value = r.param(name);
        return BackendServer.empty(value) ? 0 : (int) Double.parseDouble(value);
    }

    /** Now in the content's date form (yyyy-MM-dd HH:mm:ss), which orders as the dates do. */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static float yuan(double amount) {
        return Math.round(amount * 100) / 100f;
    }

    private static Map<String, Object> list(List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("TotalRows", rows.size());
        m.put("Count", rows.size());
        m.put("List", rows);
        return m;
    }

    private static JsonObject find(JsonArray products, int id) {
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("Article_ID").getAsInt() == id) return p.getAsJsonObject();
        }
        return null;
    }

    /** The product as stored (its stock goes down with each order). */
    private JsonObject product(int id) {
        return find(store.content("products"), id);
    }

    /** The product as sent to the app (its images and page as full URLs on this server). */
    private JsonObject sent(int id) {
        return find(server.content("products"), id);
    }

    private JsonArray regions(int parent) {
        JsonArray children = new JsonArray();
        for (JsonElement region : store.content("regions")) {
            if (region.getAsJsonObject().get("ParentId").getAsInt() == parent) children.add(region);
        }
        return children;
    }

    // ---- home, cart

    /** ShopHomeEntity: the columns with their products (one page holds them all). */
    private Object homePage(BackendServer.Request r) {
        JsonArray columns = new JsonArray();
        for (JsonElement c : number(r, "page") > 1 ? new JsonArray() : store.content("shop_home")) {
            JsonObject column = c.getAsJsonObject().deepCopy();
            JsonArray articles = new JsonArray();
            for (JsonElement id : column.getAsJsonArray("articles")) articles.add(sent(id.getAsInt()));
            column.add("articles", articles);
            for (JsonElement ad : column.getAsJsonArray("advertisement")) {
                String image = ad.getAsJsonObject().get("ImageUrl").getAsString();
                if (image.startsWith("/")) ad.getAsJsonObject().addProperty("ImageUrl", server.baseUrl() + image.substring(1));
            }
            columns.add(column);
        }
        Map<String, Object> home = new LinkedHashMap<String, Object>();
        home.put("column", columns);
        return ok(home);
    }

    /** {articleId, count, sku}: a line of the cart (one a product and spec; adding again adds to its count). */
    private Object addToCart(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        JsonObject p = sent(number(r, "articleId"));
        int count = number(r, "count");
        if (p == null || p.get("Article_Status").getAsInt() != 1) return fail(1, "商品已下架");
        String sku = r.param("sku") == null ? "" : r.param("sku");
        CartItem line = null;
        for (CartItem c : cart) {
            if (c.owner.equals(u.User_UserName) && c.Cart_ArticleID == p.get("Article_ID").getAsInt() && c.Cart_SKU.equals(sku)) line = c;
        }
        if (count <= 0 || (line == null ? 0 : line.Cart_Count) + count > p.get("Article_StockCount").getAsInt()) return fail(1, "库存不足");
        if (line == null) {
            line = new CartItem();
            line.owner = u.User_UserName;
            line.Cart_ID = ++lastId;
            line.Cart_SKU = sku;
            line.Cart_ArticleID = p.get("Article_ID").getAsInt();
            line.Cart_ArticleStatus = p.get("Article_Status").getAsInt();
            line.Cart_ArticleTitle = p.get("Article_Title").getAsString();
            line.Cart_ArticleIntro = p.has("Article_Intro") ? p.get("Article_Intro").getAsString() : null;
            line.Cart_ArticleSpecialPrice = p.get("Article_SpecialPrice").getAsFloat();
            line.Cart_ArticleUrl = p.has("Article_Url") ? p.get("Article_Url").getAsString() : null;
            line.Cart_ArticleImageUrl = p.has("Article_Image_Url") ? p.get("Article_Image_Url").getAsString() : null;
            cart.add(line);
        }
        line.Cart_Count += count;
        return ok(line);
    }

    /** {keyword, page, pageSize}: CartResultEntity of the user's lines, oldest first. */
    private Object cartList(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        List<CartItem> mine = new ArrayList<CartItem>();
        String keyword = r.param("keyword");
        for (CartItem c : cart) {
            if (c.owner.equals(u.User_UserName) && (BackendServer.empty(keyword) || c.Cart_ArticleTitle.contains(keyword))) mine.add(c);
        }
        int size = Math.max(1, number(r, "pageSize")), from = Math.min(mine.size(), (Math.max(1, number(r, "page")) - 1) * size);
        Map<String, Object> m = list(mine.subList(from, Math.min(mine.size(), from + size)));
        m.put("TotalRows", mine.size());
        return ok(m);
    }

    private Object cartDelete(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        int id = number(r, "id");
        return ok(cart.removeIf(c -> c.Cart_ID == id && c.owner.equals(u.User_UserName)));
    }

    // ---- addresses

    private Address address(Store.User u, int id) {
        for (Address a : addresses) {
            if (a.Shipping_ID == id && a.Shipping_UserId == u.User_ID) return a;
        }
        return null;
    }

    private Object addressList(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        List<Address> mine = new ArrayList<Address>();
        for (Address a : addresses) {
            if (a.Shipping_UserId == u.User_ID) mine.add(a);
        }
        return ok(mine);
    }

    /** The whole AddressEntity (Shipping_ID 0 = new); the default one (Shipping_Selected) is the only default. */
    private Object addressSave(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Address a = gson.fromJson(r.json, Address.class);
        if (BackendServer.empty(a.Shipping_Recipient) || BackendServer.empty(a.Shipping_Phone) || BackendServer.empty(a.Shipping_Address)) {
            return fail(1, "请填写完整的收货信息");
        }
        Address old = address(u, a.Shipping_ID);
        if (a.Shipping_ID != 0 && old == null) return fail(1, "地址不存在");
        a.Shipping_UserId = u.User_ID;
        if (old == null) {
            a.Shipping_ID = ++lastId;
            addresses.add(a);
        } else {
            addresses.set(addresses.indexOf(old), a);
        }
        for (Address other : addresses) {
            if (a.Shipping_Selected && other != a && other.Shipping_UserId == u.User_ID) other.Shipping_Selected = false;
        }
        return ok(a);
    }

    private Object addressDelete(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        return ok(addresses.remove(address(u, number(r, "id"))));
    }

    // ---- orders

    /** The goods' amount of CartItemEntity lines, at the products' prices; null if one is gone or short of stock. */
    private Float goods(JsonArray items) {
        double amount = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject(), p = product(item.get("Cart_ArticleID").getAsInt());
            int count = item.get("Cart_Count").getAsInt();
            if (p == null || p.get("Article_Status").getAsInt() != 1 || count <= 0 || count > p.get("Article_StockCount").getAsInt()) return null;
            amount += count * p.get("Article_SpecialPrice").getAsDouble();
        }
        return yuan(amount);
    }

    /** The freight to the address's province; null where nothing is delivered. */
    private Float freight(Address a) {
        for (JsonElement e : store.content("postage")) {
            if (a != null && e.getAsJsonObject().get("Province").getAsString().equals(a.Shipping_Province)) {
                return e.getAsJsonObject().get("Amount").getAsFloat();
            }
        }
        return null;
    }

    /** {addressId, items}: FreightEntity {Code 0 and Amount, or Code 1 where nothing is delivered}. */
    private Object postage(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Float amount = freight(address(u, number(r, "addressId")));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Code", amount == null ? 1 : 0);
        m.put("Amount", amount == null ? 0 : amount);
        return ok(m);
    }

    /** The user's unused, unexpired coupons that these items (goods' amount) can use. */
    private List<Voucher> usable(Store.User u, JsonArray items, float goods) {
        List<Voucher> usable = new ArrayList<Voucher>();
        for (Voucher v : vouchers) {
            boolean forItems = v.Type != 2;
            for (JsonElement e : items) forItems |= e.getAsJsonObject().get("Cart_ArticleID").getAsInt() == v.ArticleID;
            if (v.owner.equals(u.User_UserName) && v.State == 0 && v.EndTime.compareTo(now()) >= 0 && goods >= v.Purchase && forItems) usable.add(v);
        }
        return usable;
    }

    /** Points the order may use: 100 a yuan, whole yuan, up to the goods' amount. */
    private int points(Store.User u, float goods) {
        return Math.min(store.points(u) / 100, (int) goods) * 100;
    }

    /** {items}: DiscountEntity {Points {Code, Quantity, Amount}, Voucher: CouponEntity of the coupons usable}. */
    private Object discount(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        JsonArray items = r.json.getAsJsonArray("items");
        Float goods = goods(items);
        if (goods == null) return fail(1, "商品库存不足");
        Map<String, Object> points = new LinkedHashMap<String, Object>();
        points.put("Code", 0);
        points.put("Quantity", points(u, goods));
        points.put("Amount", points(u, goods) / 100);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Points", points);
        m.put("Voucher", list(usable(u, items, goods)));
        return ok(m);
    }

    /**
     * {order: {addressId, demo, postageAmount, voucherId, usePoints, items}}: an unpaid order, priced here (goods +
     * freight - coupon - points); the stock, coupon and points it uses are taken and its lines leave the cart.
     */
    private Object submit(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        JsonObject form = r.json.getAsJsonObject("order");
        JsonArray items = form.getAsJsonArray("items");
        Address a = address(u, form.get("addressId").getAsInt());
        Float goods = items == null || items.size() == 0 ? null : goods(items), postage = freight(a);
        if (a == null) return fail(1, "请添加收货地址");
        if (goods == null) return fail(1, "商品库存不足");
        if (postage == null) return fail(1, "该地区暂不支持配送");
        Voucher voucher = null;
        for (Voucher v : usable(u, items, goods)) {
            if (v.ID == form.get("voucherId").getAsInt()) voucher = v;
        }
        if (voucher == null && form.get("voucherId").getAsInt() != 0) return fail(1, "优惠券不可用");
        Store.Order o = new Store.Order();
        o.owner = u.User_UserName;
        o.Order_ID = ++lastId;
        o.Order_UserID = u.User_ID;
        o.Order_CreateTime = new Date();
        o.Order_TransactionCode = new SimpleDateFormat("yyyyMMddHHmmss").format(o.Order_CreateTime) + o.Order_ID;
        o.Order_Status = UNPAID;
        o.Order_AddressID = a.Shipping_ID;
        o.Order_Recipient = a.Shipping_Recipient;
        o.Order_Phone = a.Shipping_Phone;
        o.Order_Country = a.Shipping_Country;
        o.Order_Province = a.Shipping_Province;
        o.Order_City = a.Shipping_City;
        o.Order_Area = a.Shipping_Area;
        o.Order_Address = a.Shipping_Address;
        o.Order_Zipcode = a.Shipping_Zipcode;
        o.Order_Demo = form.has("demo") ? form.get("demo").getAsString() : null;
        o.Order_CashAmount = goods;
        o.Order_PostageAmount = postage;
        if (voucher != null) {
            voucher.State = 1;
            o.Order_VoucherID = voucher.ID;
            o.Order_VoucherAmount = voucher.Amount;
        }
        if (form.has("usePoints") && form.get("usePoints").getAsBoolean()) {
            o.points = points(u, goods);
            o.Order_Points = o.points;
            o.Order_PointsAmount = o.points / 100;
            store.points.put(u.User_UserName, store.points(u) - o.points);
        }
        o.Order_TotalAmount = Math.max(0, yuan(goods + postage - o.Order_VoucherAmount - o.Order_PointsAmount));
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject(), p = product(item.get("Cart_ArticleID").getAsInt()), page = sent(p.get("Article_ID").getAsInt());
            int count = item.get("Cart_Count").getAsInt();
            p.addProperty("Article_StockCount", p.get("Article_StockCount").getAsInt() - count);
            cart.removeIf(c -> c.Cart_ID != 0 && c.Cart_ID == item.get("Cart_ID").getAsInt() && c.owner.equals(u.User_UserName));
            Map<String, Object> line = new LinkedHashMap<String, Object>();
            line.put("OrderItem_ID", ++lastId);
            line.put("OrderItem_UserId", u.User_ID);
            line.put("OrderItem_OrderId", o.Order_ID);
            line.put("OrderItem_ArticleID", p.get("Article_ID").getAsInt());
            line.put("OrderItem_Price", p.get("Article_SpecialPrice").getAsFloat());
            line.put("OrderItem_SKU", item.has("Cart_SKU") ? item.get("Cart_SKU").getAsString() : "");
            line.put("OrderItem_Quantity", count);
            line.put("OrderItem_ArticleTitle", p.get("Article_Title").getAsString());
            line.put("OrderItem_Url", page.has("Article_Url") ? page.get("Article_Url").getAsString() : null);
            line.put("OrderItem_ImageUrl", page.has("Article_Image_Url") ? page.get("Article_Image_Url").getAsString() : null);
            o.Items.add(line);
        }
        store.orders.add(o);
        return ok(o);
    }

    private Store.Order mine(Store.User u, int id) {
        for (Store.Order o : store.orders) {
            if (o.Order_ID == id && o.owner.equals(u.User_UserName)) return o;
        }
        return null;
    }

    private Object order(BackendServer.Request r, String idParam) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Store.Order o = mine(u, number(r, idParam));
        return o == null ? fail(1, "订单不存在") : ok(o);
    }

    /** {type 1|2|16, page, pageSize}: OrderListEntity of the user's orders in that state, newest first. */
    private Object orderList(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        List<Store.Order> mine = new ArrayList<Store.Order>();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            if (store.orders.get(i).owner.equals(u.User_UserName) && store.orders.get(i).Order_Status == number(r, "type")) mine.add(store.orders.get(i));
        }
        int size = Math.max(1, number(r, "pageSize")), from = Math.min(mine.size(), (Math.max(1, number(r, "page")) - 1) * size);
        return ok(list(mine.subList(from, Math.min(mine.size(), from + size))));
    }

    /** {orderId, way 1 Alipay | 2 WeChat}: what the payment app takes (Alipay's order string, WeChat's pay parameters). */
    private Object pay(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Store.Order o = mine(u, number(r, "orderId"));
        if (o == null || o.Order_Status != UNPAID) return fail(1, "订单已关闭或已支付");
        o.payWay = number(r, "way");
        if (o.payWay == 1) {
            return ok("out_trade_no=" + o.Order_TransactionCode + "&total_amount=" + o.Order_TotalAmount + "&subject=商城订单");
        }
        Map<String, Object> wx = new LinkedHashMap<String, Object>();
        wx.put("appid", "YOUR_WX_APP_ID");
        wx.put("partnerid", "mall");
        wx.put("prepayid", "wx" + o.Order_TransactionCode);
        wx.put("noncestr", Integer.toHexString(o.hashCode()));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.put("package", "Sign=WXPay");
        wx.put("sign", Integer.toHexString(wx.hashCode()));
        return ok(wx);
    }

    /** {orderId}: Order_Status; an order sent to a payment service that answers paid becomes paid (to ship). */
    private Object status(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Store.Order o = mine(u, number(r, "orderId"));
        if (o == null) return fail(1, "订单不存在");
        if (o.Order_Status == UNPAID && o.payWay != 0 && BackendServer.paymentServicesPaid()) {
            o.Order_Status = PAID;
            o.Order_Payment = o.payWay;
            o.Order_PaymentTime = new Date();
        }
        return ok(o.Order_Status);
    }

    /** {orderId}: true once an unpaid order is cancelled; its stock, coupon and points come back. */
    private Object cancel(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        Store.Order o = mine(u, number(r, "orderId"));
        if (o == null || o.Order_Status != UNPAID) return ok(false);
        o.Order_Status = CANCELLED;
        o.Order_CancelTime = new Date();
        for (Map<String, Object> line : o.Items) {
            JsonObject p = product((Integer) line.get("OrderItem_ArticleID"));
            p.addProperty("Article_StockCount", p.get("Article_StockCount").getAsInt() + (Integer) line.get("OrderItem_Quantity"));
        }
        for (Voucher v : vouchers) {
            if (v.ID == o.Order_VoucherID) v.State = 0;
        }
        store.points.put(u.User_UserName, store.points(u) + o.points);
        return ok(true);
    }

    /** OrderCountsEntity of the user's orders. */
    private Object count(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        int[] counts = new int[4];
        for (Store.Order o : store.orders) {
            int i = o.Order_Status == UNPAID ? 0 : o.Order_Status == PAID ? 1 : o.Order_Status == SHIPPED ? 2 : o.Order_Status == CANCELLED ? 3 : -1;
            if (o.owner.equals(u.User_UserName) && i >= 0) counts[i]++;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Unpaid", counts[0]);
        m.put("Paid", counts[1]);
        m.put("Deliveried", counts[2]);
        m.put("Cancelled", counts[3]);
        return ok(m);
    }

    // ---- coupons

    /** CouponEntity of the user's unused, unexpired coupons. */
    private Object voucherList(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        List<Voucher> mine = new ArrayList<Voucher>();
        for (Voucher v : vouchers) {
            if (v.owner.equals(u.User_UserName) && v.State == 0 && v.EndTime.compareTo(now()) >= 0) mine.add(v);
        }
        return ok(list(mine));
    }

    private int claims(int center, String owner) {
        int n = 0;
        for (Voucher v : vouchers) {
            if (v.center == center && (owner == null || v.owner.equals(owner))) n++;
        }
        return n;
    }

    /** VoucherResultEntity: the coupons on offer, with how many were claimed and whether the user has one. */
    private Object center(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        List<JsonObject> offers = new ArrayList<JsonObject>();
        for (JsonElement e : store.content("coupons")) {
            JsonObject offer = e.getAsJsonObject().deepCopy();
            offer.addProperty("Center_VoucherClaim", claims(offer.get("Center_Id").getAsInt(), null));
            offer.addProperty("Center_Claimed", claims(offer.get("Center_Id").getAsInt(), u.User_UserName) > 0);
            offers.add(offer);
        }
        return ok(list(offers));
    }

    /** {id: Center_Id}: true once the user holds one of that coupon (one a user, while the offer is open and lasts). */
    private Object claim(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return expired();
        for (JsonElement e : store.content("coupons")) {
            JsonObject offer = e.getAsJsonObject();
            int id = offer.get("Center_Id").getAsInt();
            if (id != number(r, "id")) continue;
            if (now().compareTo(offer.get("Center_StartTime").getAsString()) < 0
                    || now().compareTo(offer.get("Center_EndTime").getAsString()) > 0) return fail(1, "不在领取时间内");
            if (claims(id, u.User_UserName) > 0) return fail(1, "已经领取过了");
            if (claims(id, null) >= offer.get("Center_VoucherCount").getAsInt()) return fail(1, "优惠券已领完");
            Voucher v = new Voucher();
            v.owner = u.User_UserName;
            v.center = id;
            v.ID = ++lastId;
            v.VoucherID = offer.get("Center_VoucherId").getAsInt();
            v.Title = offer.get("Center_VoucherTitle").getAsString();
            v.Type = offer.get("Center_VoucherType").getAsInt();
            v.ArticleID = offer.has("Center_ArticleID") ? offer.get("Center_ArticleID").getAsInt() : 0;
            v.Purchase = offer.get("Center_VoucherPurchase").getAsFloat();
            v.Amount = offer.get("Center_VoucherAmount").getAsFloat();
            v.StartTime = offer.get("Center_VoucherStartTime").getAsString();
            v.EndTime = offer.get("Center_VoucherEndTime").getAsString();
            vouchers.add(v);
            return ok(true);
        }
        return fail(1, "优惠券不存在");
    }
}
