package a.a.a.a.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * Dorberio's campaign dialog: a WebView that loads the campaign's page over its background colour.
 */
public class a_2 {
    private final Context context;
    private final String url;
    private final String backgroundColor;

    public a_2(Context context, String url, String backgroundColor) {
        this.context = context;
        this.url = url;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Builds the dialog and shows it. A colour that Color.parseColor cannot read throws.
     */
    public void create() {
        WebView webView = new WebView(context);
        webView.setBackgroundColor(Color.parseColor(backgroundColor));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(webView);
        dialog.show();
    }
}
