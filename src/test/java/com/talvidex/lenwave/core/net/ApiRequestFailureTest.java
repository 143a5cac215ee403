package com.talvidex.lenwave.core.net;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.presenter.LoginPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.presenter.WalletPresenter;
import com.talvidex.lenwave.views.callback.PageActionCallback;
import com.talvidex.lenwave.wallet.WalletEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/**
 * Error paths of ApiRequest as the presenters use it: the answers that are not a success reach the
 * presenter's failure branch. (A V1 business error, Ret != 0, is covered by LoginActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestFailureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StandIn backend = new StandIn();

    /** What a wallet caller receives. */
    private static class WalletResult extends ResultCallback<WalletEntity> {
        WalletEntity wallet;
        Integer code;
        String reason;

        @Override
        protected void onSuccess(WalletEntity data) {
            wallet = data;
        }

        @Override
        protected void onFailure(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }
    }

    @Before
    public void setUp() throws Exception {
        AuthSession.logout();
    }

    /** A V2 body with error_code (HTTP 200) is a failure carrying the server's code and message. */
    @Test
    public void v2ErrorCodeBodyIsAFailure() throws Exception {
        WalletResult result = new WalletResult();
        new WalletPresenter(context).loadWallet(result);   // no session: the wallet answers error_code 401
        await(() -> result.code != null);

        assertEquals(401, (int) result.code);
        assertEquals("登录已过期，请重新登录", result.reason);
        assertEquals(null, result.wallet);
    }

    /** An HTTP error status on a V2 call reaches onFailure with that status. */
    @Test
    public void v2HttpErrorStatusIsAFailure() throws Exception {
        WalletResult result = new WalletResult();
        System.setProperty("lenwave.server", backend.baseUrl() + "missing/");   // every path answers 404
        new WalletPresenter(context).loadWallet(result);
        await(() -> result.code != null);

        assertEquals(404, (int) result.code);
        assertEquals(null, result.wallet);
    }

    /** An unreachable server: the V1 login fails to the page's reset, with a toast, not a crash. */
    @Test
    public void unreachableServerResetsTheLoginPage() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("lenwave.server", "http://127.0.0.1:" + closedPort + "/");
        final boolean[] reset = {false, false};
        new LoginPresenter(context, new PageActionCallback() {
            @Override
            public void onLoginSuccess(int rewards) {
                reset[1] = true;
            }

            @Override
            public void onLoginFailure() {
                reset[0] = true;
            }
        }).login("13800000001", "secret1");
        await(() -> reset[0]);

        assertFalse(reset[1]);
        assertFalse(AuthSession.isLoggedIn());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
