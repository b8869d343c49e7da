/*
 * Stand-in for the MarkdownView library (br.tiagohm.markdownview), which no registry serves: a
 * WebView that renders Markdown to HTML with commonmark. Only the members the app calls.
 */
package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renders the Markdown and shows it; null shows an empty page.
     */
    public void loadMarkdown(String text) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(text != null ? text : ""));
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
