package conn.owner.yi_qizhuang.activity;

/**
 * Base of the web screens that a push notice can open.
 */
public class BaseNotificationActivity extends BaseCordovaActivity {
}
