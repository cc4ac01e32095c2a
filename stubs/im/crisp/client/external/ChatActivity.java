// Stand-in for the Crisp chat SDK's chat box im.crisp.client.external.ChatActivity (not served):
// an empty screen, since Crisp's chat service is not rebuilt.
package im.crisp.client.external;

import android.app.Activity;

public class ChatActivity extends Activity {
}
