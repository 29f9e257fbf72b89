// Stand-in for the MM SMS billing SDK (outside billing service, not rebuilt): it only keeps the app info.
package mm.sms.purchasesdk;

public class SMSPurchase {
    private static SMSPurchase instance;
    private String appId;
    private String appKey;

    public static SMSPurchase getInstance() {
        if (instance == null) {
            instance = new SMSPurchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
