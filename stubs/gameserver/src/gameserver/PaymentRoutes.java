package gameserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import com.syvitia.util.MD5;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment service (PMS) routes under <root>/pms: Alipay and WeChat orders, the monthly purchase limit, the approval
 * of mock purchases (compliance review), subscription notify and availability, and the client's unconsumed purchases.
 * Approved orders live in s.state under {@link #APPROVED_ORDERS} so the limit and purchase routes see them. The monthly
 * limit counts purchased units (the quantity of approved orders in the current UTC month).
 */
final class PaymentRoutes {
    /** s.state: List&lt;ApprovedOrder&gt;, every approved order. */
    static final String APPROVED_ORDERS = "pms.approvedOrders";
    /** s.state: Set&lt;String&gt; of subscription transaction ids already notified. */
    static final String NOTIFIED_TRANSACTIONS = "pms.notifiedTransactions";
    /** s.state: Set&lt;String&gt; of "u_id/productId" with an active subscription. */
    static final String SUBSCRIPTIONS = "pms.subscriptions";
    /** s.state: Set&lt;String&gt; of u_ids whose purchases are limited (user limit). */
    static final String LIMITED_USERS = "pms.limitedUsers";
    /** s.state: Set&lt;String&gt; of device ids (IGG-UDID header) whose purchases are limited (device limit). */
    static final String LIMITED_DEVICES = "pms.limitedDevices";
    /** s.state: Set&lt;String&gt; of limit-state priorities ("normal", "accelerated") that are down (HTTP 503). */
    static final String LIMIT_ROUTES_DOWN = "pms.limitRoutesDown";

    /** A parameter is present but not usable (e.g. a price that is not an amount). */
    static final int INVALID_PARAMETER = 101;
    /** The subscription transaction was notified before. */
    static final int ALREADY_NOTIFIED = 120413;

    /** The merchant profile the server holds for the game; the app id is the game's wx_app_id resource. */
    private static final String WECHAT_APP_ID = "wx5d3b7c0e1a9f2468";
    private static final String WECHAT_PARTNER_ID = "1900000109";

    static final class ApprovedOrder {
        final String orderNo;
        final String userId;
        final String gameId;
        final String itemId;
        final int quantity;
        final String payload;
        final YearMonth month;

        ApprovedOrder(String orderNo, String userId, String gameId, String itemId, int quantity, String payload, YearMonth month) {
            this.orderNo = orderNo;
            this.userId = userId;
            this.gameId = gameId;
            this.itemId = itemId;
            this.quantity = quantity;
            this.payload = payload;
            this.month = month;
        }
    }

    private PaymentRoutes() {
    }

    static void register(GameServer s) {
        final AtomicLong sequence = new AtomicLong();
        final String wechatMerchantKey = UUID.randomUUID().toString().replace("-", "");
        final KeyPair alipayKeys;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            alipayKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // Alipay: fills the order number and notify URL into the client's unsigned order string and signs it (RSA, SHA1).
        s.route("pms/alipay/order", r -> {
            r.need("u_id");
            r.need("game_id");
            r.need("item_id");
            String price = r.need("price");
            String orderParam = r.need("order_param");
            if (!isAmount(price) || !orderParam.contains("[ORDERNO]") || !orderParam.contains("[NOTIFYURL]")) {
                return GameServer.error(INVALID_PARAMETER);
            }
            String orderNo = "ALI" + System.currentTimeMillis() + sequence.incrementAndGet();
            String notifyUrl = s.root() + "/pms/alipay/notify";
            String signed = orderParam.replace("[ORDERNO]", orderNo).replace("[NOTIFYURL]", notifyUrl);
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(alipayKeys.getPrivate());
            signer.update(signed.getBytes(StandardCharsets.UTF_8));
            String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(signer.sign()), StandardCharsets.UTF_8);
            return GameServer.ok(new JSONObject().put("order_no", orderNo).put("sign", sign).put("notify_url", notifyUrl));
        });

        // WeChat: a prepay order signed the WeChat way (MD5 of the sorted fields plus the merchant key, upper case).
        s.route("pms/wechat/order", r -> {
            r.need("u_id");
            r.need("game_id");
            r.need("item_id");
            String price = r.need("price");
            if (!isAmount(price)) {
                return GameServer.error(INVALID_PARAMETER);
            }
            Map<String, String> fields = new TreeMap<>();
            fields.put("appid", WECHAT_APP_ID);
            fields.put("partnerid", WECHAT_PARTNER_ID);
            fields.put("prepayid", "wx" + System.currentTimeMillis() + sequence.incrementAndGet());
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("package", "Sign=WXPay");
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder toSign = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                toSign.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            toSign.append("key=").append(wechatMerchantKey);

            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                data.put(field.getKey(), field.getValue());
            }
            data.put("sign", new MD5().getMD5ofStr(toSign.toString()).toUpperCase());
            return GameServer.ok(data);
        });

        // Limit state: a limited user or device first, then the units approved for this user and game in the current
        // month against the quota sent (-1 used up, 0 unlimited). A priority listed as down answers HTTP 503.
        s.route("pms/limit/state", r -> {
            String userId = r.need("u_id");
            String gameId = r.need("game_id");
            r.need("item_id");
            int monthly;
            try {
                monthly = Integer.parseInt(r.need("monthly"));
            } catch (NumberFormatException e) {
                return GameServer.error(INVALID_PARAMETER);
            }
            if (stringSet(s, LIMIT_ROUTES_DOWN).contains(r.params.getOrDefault("priority", "normal"))) {
                return GameServer.status(503);
            }
            YearMonth now = YearMonth.now(ZoneOffset.UTC);
            int total = 0;
            for (ApprovedOrder order : approvedOrders(s)) {
                if (order.userId.equals(userId) && order.gameId.equals(gameId) && order.month.equals(now)) {
                    total += order.quantity;
                }
            }
            String limitation = stringSet(s, LIMITED_USERS).contains(userId) ? "user"
                    : stringSet(s, LIMITED_DEVICES).contains(r.headers.getOrDefault("igg-udid", "")) ? "device"
                    : monthly == -1 || (monthly > 0 && total >= monthly) ? "quota" : "none";
            return GameServer.ok(new JSONObject()
                    .put("is_limit", !limitation.equals("none"))
                    .put("limitation", limitation));
        });

        // Approval of a mock purchase (compliance review): records an approved order.
        s.route("pms/approval/app/notify", r -> {
            r.need("code");
            String userId = r.need("u_id");
            String gameId = r.need("game_id");
            String itemId = r.need("item_id");
            r.need("currency");
            int quantity;
            try {
                quantity = Integer.parseInt(r.need("quantity"));
            } catch (NumberFormatException e) {
                return GameServer.error(INVALID_PARAMETER);
            }
            if (quantity <= 0) {
                return GameServer.error(INVALID_PARAMETER);
            }
            String orderNo = "MOCK" + System.currentTimeMillis() + sequence.incrementAndGet();
            approvedOrders(s).add(new ApprovedOrder(orderNo, userId, gameId, itemId, quantity,
                    r.params.getOrDefault("payload", ""), YearMonth.now(ZoneOffset.UTC)));
            return GameServer.ok(new JSONObject());
        });

        // Subscription notify: once per transaction id; the product (from Google-style signed data) becomes subscribed;
        // signed data naming no product is refused (not retryable).
        s.route("pms/Android/Sub/notify", r -> {
            String userId = r.need("u_id");
            String transactionId = r.need("transaction_id");
            String productId = productIdOf(r.params.get("signed_data"));
            if (productId == null) {
                return GameServer.error(new JSONObject().put("code", INVALID_PARAMETER).put("retryable", false).put("retry_interval", 0));
            }
            if (!stringSet(s, NOTIFIED_TRANSACTIONS).add(transactionId)) {
                return GameServer.error(ALREADY_NOTIFIED);
            }
            stringSet(s, SUBSCRIPTIONS).add(userId + "/" + productId);
            return GameServer.ok(new JSONObject().put("u_id", userId));
        });

        // A product can be subscribed while the user holds no subscription to it.
        s.route("pms/Trade/App/isSubscriptionAvailable", r -> {
            String userId = r.need("u_id");
            r.need("game_id");
            String productId = r.need("product_id");
            boolean available = !stringSet(s, SUBSCRIPTIONS).contains(userId + "/" + productId);
            return GameServer.ok(new JSONObject().put("is_available", available));
        });

        // The client's unconsumed purchases (IGGTransactionQuerier): the user's approved orders for the game.
        s.route("pms/purchase/unconsumed", r -> {
            String userId = r.need("u_id");
            String gameId = r.need("game_id");
            JSONArray purchases = new JSONArray();
            for (ApprovedOrder order : approvedOrders(s)) {
                if (order.userId.equals(userId) && order.gameId.equals(gameId)) {
                    purchases.put(new JSONObject()
                            .put("order_no", order.orderNo)
                            .put("item_id", order.itemId)
                            .put("payload", order.payload));
                }
            }
            return GameServer.ok(new JSONObject().put("purchases", purchases));
        });
    }

    @SuppressWarnings("unchecked")
    static List<ApprovedOrder> approvedOrders(GameServer s) {
        return (List<ApprovedOrder>) s.state.computeIfAbsent(APPROVED_ORDERS, k -> new CopyOnWriteArrayList<ApprovedOrder>());
    }

    @SuppressWarnings("unchecked")
    private static Set<String> stringSet(GameServer s, String key) {
        return (Set<String>) s.state.computeIfAbsent(key, k -> ConcurrentHashMap.<String>newKeySet());
    }

    /** A positive yuan amount with at most two decimals, e.g. "6" or "6.00". */
    private static boolean isAmount(String price) {
        return price.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(price) > 0;
    }

    private static String productIdOf(String signedData) {
        if (signedData == null || signedData.isEmpty()) {
            return null;
        }
        try {
            String productId = new JSONObject(signedData).optString("productId", "");
            return productId.isEmpty() ? null : productId;
        } catch (Exception e) {
            return null;
        }
    }
}
