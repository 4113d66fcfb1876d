package app.ui;

import app.activity.ActionClickListener;
import car.diag.db.Trip;
import helpers.EmojiEditHelper;
import app.listeners.ClickDispatcher;
import markdown.NodeRenderer;
import markdown.PluginTextVisitor;
import markdown.RenderOptions;
import markdown.RenderPlugin;
import nodes.BlockQuoteNode;
import nodes.BulletListNode;
import nodes.CodeNode;
import nodes.EmphasisNode;
import nodes.FencedCodeBlockNode;
import nodes.HardLineBreakNode;
import nodes.HeadingNode;
import nodes.ImageNode;
import nodes.IndentedCodeBlockNode;
import nodes.LinkNode;
import nodes.ListItemNode;
import nodes.OrderedListNode;
import nodes.ParagraphNode;
import nodes.RenderScope;
import nodes.SoftLineBreakNode;
import nodes.StrongEmphasisNode;
import nodes.TextNode;
import nodes.ThematicBreakNode;
import parser.DocumentBuilder;
import parser.Renderer;
import processing.Visitor;
import recycler.RecyclerAdapter;
import recycler.RecyclerHolder;
import render.RenderConfig;
import app.request.DeviceRequestCallback;
import app.runnables.BannerCallback;
import sizing.LinkSpan;
import sizing.SizedSpan;
import spans.SpanCollector;
import spans.SpanEntry;
import spans.SpannedText;
import style.StyleFactory;
import styles.NodeStyle;
import trips.TripListener;
import util.LogFormatter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renromex.obd2.R;
import com.renromex.obd2.models.ChatMessage;
import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Adapter with three modes chosen by viewType. 0 shows chat messages, with user text plain and
 * replies rendered as markdown. 1 shows code cards with two buttons. Any other value shows trips.
 * The renderer field changes meaning with the mode: a RenderConfig built lazily in mode 0, the
 * CallbackDispatcher in mode 1, and the TripListener otherwise.
 */
public final class ChatAdapter extends RecyclerAdapter {
    public ArrayList messages;
    public Object renderer;
    public final int viewType;

    /**
     * Mode 2 leaves messages null, and getItemCount reports 0 for it. Every other mode starts with
     * an empty list.
     */
    public ChatAdapter(int i) {
        this.viewType = i;
        switch (i) {
            case 2:
                return;
            default:
                this.messages = new ArrayList();
                return;
        }
    }

    @Override
    public final int getItemCount() {
        // Only the default branch checks for null, because only mode 2 can reach here without a
        // list.
        switch (this.viewType) {
            case 0:
                return this.messages.size();
            case 1:
                return this.messages.size();
            default:
                ArrayList arrayList = this.messages;
                if (arrayList != null) {
                    return arrayList.size();
                }
                return 0;
        }
    }

    @Override
    public int getItemViewType(int i) {
        // In mode 0 user messages map to view type 0 (caption) and all others to 1 (markdown
        // label). onCreateViewHolder relies on exactly these two values.
        switch (this.viewType) {
            case 0:
                return !((ChatMessage) this.messages.get(i)).isUser() ? 1 : 0;
            default:
                return super.getItemViewType(i);
        }
    }

    /**
     * Only the new last position is notified, so existing rows keep their bound views.
     */
    public void addMessage(ChatMessage message) {
        this.messages.add(message);
        notifyItemInserted(this.messages.size() - 1);
    }

    @Override
    public final void onBindViewHolder(RecyclerHolder holder, int i) {
        switch (this.viewType) {
            case 0: {
                ChatMessage chatMessage = (ChatMessage) this.messages.get(i);

                if (!(holder instanceof CaptionViewHolder)) {
                    RenderConfig renderConfig = (RenderConfig) this.renderer;
                    LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
                    TextView textView = labelViewHolder.label;
                    String content = chatMessage.content;
                    List plugins = (List) renderConfig.fourth;
                    // getClass() throws on a null entry, so a null plugin fails the bind before
                    // any parsing.
                    for (RenderPlugin renderPlugin : (List<RenderPlugin>) plugins) {
                        renderPlugin.getClass();
                    }
                    RenderConfig renderConfig2 = (RenderConfig) renderConfig.second;
                    // Null content is rejected explicitly rather than failing later inside the
                    // line splitter.
                    if (content == null) {
                        throw new NullPointerException("input must not be null");
                    }
                    LinkedHashSet linkedHashSet = DocumentBuilder.parserFlags;
                    // Slots of the parser config: first is the block list, second the node
                    // post-processors, fourth the helper. They are filled in that layout by
                    // onCreateViewHolder.
                    ArrayList list = (ArrayList) renderConfig2.first;
                    ArrayList nodePostProcessors = (ArrayList) renderConfig2.second;
                    EmojiEditHelper styleFactory = (EmojiEditHelper) renderConfig2.fourth;
                    DocumentBuilder documentBuilder = new DocumentBuilder(list, styleFactory, nodePostProcessors);
                    // Feed the content line by line; "\r\n" counts as a single line break.
                    int i3 = 0;
                    while (true) {
                        int length = content.length();
                        int i4 = i3;
                        while (true) {
                            if (i4 >= length) {
                                i4 = -1;
                                break;
                            }
                            char charAt = content.charAt(i4);
                            if (charAt == '\n' || charAt == '\r') {
                                break;
                            }
                            i4++;
                        }
                        if (i4 == -1) {
                            break;
                        }
                        documentBuilder.appendText(content.substring(i3, i4));
                        // A lone '\r' or '\n' ends a line on its own. For "a\r\nb" this appends
                        // "a" and moves i3 from 2 to 3, so the '\n' does not produce an empty
                        // line.
                        i3 = i4 + 1;
                        if (i3 < content.length() && content.charAt(i4) == '\r' && content.charAt(i3) == '\n') {
                            i3 = i4 + 2;
                        }
                    }
                    // The remainder is appended only when something follows the last break, or
                    // when there was no break at all. "a\nb" appends "b", "abc" appends "abc", and
                    // "a\n" appends nothing more. Empty content appends nothing.
                    if (content.length() > 0 && (i3 == 0 || i3 < content.length())) {
                        documentBuilder.appendText(content.substring(i3));
                    }
                    // The root block must be closed before links and blocks are read, or the last
                    // block would be missing.
                    documentBuilder.finishBlock(documentBuilder.root);
                    LinkedHashMap map = documentBuilder.links;
                    ArrayList arrayList = documentBuilder.blocks;
                    BannerCallback bannerCallback = new BannerCallback(arrayList, map, 11);

                    // Throws if the builder has no factory, before any visitor runs.
                    documentBuilder.factory.getClass();
                    Renderer renderer = new Renderer(bannerCallback);
                    Iterator it = documentBuilder.visitors.iterator();
                    while (it.hasNext()) {
                        ((Visitor) it.next()).apply(renderer);
                    }
                    // The parsed document is taken from the sink after all visitors have been
                    // applied.
                    RenderScope renderScope = (RenderScope) documentBuilder.sink.document;
                    Iterator it2 = ((ArrayList) renderConfig2.third).iterator();
                    // The third list of the parser config must be empty. Any entry aborts the bind
                    // with the error built from the iterator.
                    if (!(!it2.hasNext())) {
                        throw LogFormatter.remainingError(it2);
                    }
                    for (RenderPlugin renderPlugin2 : (List<RenderPlugin>) plugins) {
                        renderPlugin2.getClass();
                    }
                    BannerCallback callbackDispatcher = (BannerCallback) renderConfig.third;
                    com.bumptech.glide.f_2 typeRegistry = new com.bumptech.glide.f_2(2);
                    com.bumptech.glide.f_2 typeRegistryBuilder = (com.bumptech.glide.f_2) callbackDispatcher.second;
                    new androidx.emoji2.text.j_2(16);
                    SpanCollector span = new SpanCollector();
                    // Read-only view of the registry map, passed into the span-building config.
                    Map map2 = Collections.unmodifiableMap(typeRegistryBuilder.a);
                    StyleFactory styleFactory2 = (StyleFactory) callbackDispatcher.third;
                    RenderConfig renderConfig3 = new RenderConfig();
                    renderConfig3.first = styleFactory2;
                    renderConfig3.second = typeRegistry;
                    renderConfig3.third = span;
                    renderConfig3.fourth = map2;
                    // Walks the document and fills the SpanCollector in slot third with text and
                    // spans.
                    renderConfig3.build(renderScope);
                    for (RenderPlugin renderPlugin3 : (List<RenderPlugin>) plugins) {
                        renderPlugin3.getClass();
                    }
                    SpanCollector spanCollector = (SpanCollector) renderConfig3.third;
                    StringBuilder collectedText = spanCollector.text;
                    SpannableStringBuilder spannedText = new SpannedText(collectedText);
                    // Spans are applied in the collector's deque order, using each entry's own
                    // start, end and flags.
                    for (SpanEntry spanEntry : (ArrayDeque<SpanEntry>) spanCollector.spans) {
                        spannedText.setSpan(spanEntry.span, spanEntry.start, spanEntry.end, spanEntry.flags);
                    }
                    // If rendering produced no text from non-empty content, the raw content is
                    // shown without spans, so the bubble is never blank.
                    if (TextUtils.isEmpty(spannedText) && !TextUtils.isEmpty(content)) {
                        spannedText = new SpannableStringBuilder(content);
                    }
                    // This loop runs once per plugin, so its steps must stay idempotent across
                    // repeated passes.
                    for (RenderPlugin renderPlugin4 : (List<RenderPlugin>) plugins) {
                        renderPlugin4.getClass();
                        SizedSpan[] sizedSpanArr = spannedText.getSpans(0, spannedText.length(), SizedSpan.class);
                        if (sizedSpanArr != null) {
                            Paint paint = textView.getPaint();
                            for (SizedSpan sizedSpan : sizedSpanArr) {
                                // Width is rounded to the nearest pixel using this TextView's
                                // paint. A measured 41.6 becomes 42 and 41.4 becomes 41.
                                sizedSpan.width = (int) (paint.measureText(sizedSpan.text) + 0.5f);
                            }
                        }
                        // Existing LinkSpans are removed first, so repeated passes and rebinds
                        // leave exactly one.
                        LinkSpan[] linkSpanArr = spannedText.getSpans(0, spannedText.length(), LinkSpan.class);
                        if (linkSpanArr != null) {
                            int length2 = linkSpanArr.length;
                            for (int i7 = 0; i7 < length2; i7++) {
                                spannedText.removeSpan(linkSpanArr[i7]);
                            }
                        }
                        LinkSpan linkSpan = new LinkSpan();
                        new WeakReference(textView);
                        // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE, so the span keeps covering the
                        // whole text if it is edited at either end.
                        spannedText.setSpan(linkSpan, 0, spannedText.length(), 18);
                    }
                    // The buffer type comes from slot first, which onCreateViewHolder sets to
                    // SPANNABLE so the spans survive setText.
                    textView.setText(spannedText, (TextView.BufferType) renderConfig.first);
                    for (RenderPlugin renderPlugin5 : (List<RenderPlugin>) plugins) {
                        renderPlugin5.getClass();
                        // Only installs a movement method if none is set. Label holders already
                        // get one at creation.
                        if (textView.getMovementMethod() == null) {
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                } else {
                    ((CaptionViewHolder) holder).caption.setText(chatMessage.content);
                }
                return;
            }
            case 1: {
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                ContentInfoCompatImpl translationItem = (ContentInfoCompatImpl) this.messages.get(i);
                // The title doubles as the code that drives the category and the detail text
                // below.
                String str4 = translationItem.title;
                buttonViewHolder.titleText.setText(str4);
                String str5 = translationItem.description;
                // A null or empty description becomes "". Longer text keeps only its first 25
                // whitespace-separated words plus "...". 30 words become 25 words and "...". Text
                // of 25 words or fewer is shown unchanged, including its original spacing.
                if (str5 != null && !str5.isEmpty()) {
                    String[] split = str5.trim().split("\\s+");
                    if (split.length > 25) {
                        StringBuilder sb = new StringBuilder();
                        for (int i8 = 0; i8 < 25; i8++) {
                            if (i8 > 0) {
                                sb.append(" ");
                            }
                            sb.append(split[i8]);
                        }
                        sb.append("...");
                        str5 = sb.toString();
                    }
                } else {
                    str5 = "";
                }
                buttonViewHolder.subtitleText.setText(str5);
                String code = translationItem.title;
                // The first letter of the code selects the vehicle system.
                String category = "\u0646\u0627\u0645\u0634\u062e\u0635";
                // Codes shorter than 3 characters keep the default label. Only the first letter is
                // matched case-insensitively here.
                if (code != null && code.length() >= 3) {
                    switch (Character.toUpperCase(code.charAt(0))) {
                        case 'B':
                            category = "\u0633\u06cc\u0633\u062a\u0645 \u0628\u062f\u0646\u0647";
                            break;
                        case 'C':
                            category = "\u0634\u0627\u0633\u06cc\u060c \u062a\u0639\u0644\u06cc\u0642 \u0648 \u062a\u0631\u0645\u0632";
                            break;
                        case 'P':
                            // For P codes a second character of '1', '2' or '3' selects one label.
                            // Any other second character goes on to the third character.
                            char charAt4 = code.charAt(1);
                            if (charAt4 != '1' && charAt4 != '2' && charAt4 != '3') {
                                category = "\u0633\u06cc\u0633\u062a\u0645 \u0645\u0648\u062a\u0648\u0631";
                                if (code.length() >= 3) {
                                    // The third character picks the subsystem label, and 'A'
                                    // shares the label of '9'. Other characters keep the generic P
                                    // label set just above. The comparison is case-sensitive, so a
                                    // lowercase 'a' falls to the default.
                                    char charAt5 = code.charAt(2);
                                    if (charAt5 != 'A') {
                                        switch (charAt5) {
                                            case '0':
                                                category = "\u0633\u06cc\u0633\u062a\u0645 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u0648 \u06a9\u0627\u062a\u0627\u0644\u06cc\u0632\u0648\u0631";
                                                break;
                                            case '1':
                                                category = "\u0633\u06cc\u0633\u062a\u0645 \u0647\u0648\u0627 \u0648 \u0633\u0648\u062e\u062a";
                                                break;
                                            case '2':
                                                category = "\u0627\u0646\u0698\u06a9\u062a\u0648\u0631 \u0648 \u0633\u0648\u062e\u062a\u200c\u0631\u0633\u0627\u0646\u06cc";
                                                break;
                                            case '3':
                                                category = "\u0633\u06cc\u0633\u062a\u0645 \u062c\u0631\u0642\u0647\u200c\u0632\u0646\u06cc \u0648 \u0627\u062d\u062a\u0631\u0627\u0642";
                                                break;
                                            case '4':
                                                category = "\u06a9\u0646\u062a\u0631\u0644 \u0622\u0644\u0627\u06cc\u0646\u062f\u06af\u06cc \u0648 EGR";
                                                break;
                                            case '5':
                                                category = "\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 \u0648 \u067e\u062f\u0627\u0644 \u06af\u0627\u0632";
                                                break;
                                            case '6':
                                                category = "\u0633\u06cc\u0633\u062a\u0645 \u0627\u0644\u06a9\u062a\u0631\u0648\u0646\u06cc\u06a9 ECU";
                                                break;
                                            case '7':
                                                category = "\u06af\u06cc\u0631\u0628\u06a9\u0633 \u0648 \u06a9\u0644\u0627\u0686";
                                                break;
                                            case '8':
                                                category = "\u0627\u0646\u062a\u0642\u0627\u0644 \u0642\u062f\u0631\u062a";
                                                break;
                                            case '9':
                                                category = "\u0633\u06cc\u0633\u062a\u0645 \u0647\u06cc\u0628\u0631\u06cc\u062f \u0648 \u0628\u0631\u0642";
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        category = "\u0633\u06cc\u0633\u062a\u0645 \u0647\u06cc\u0628\u0631\u06cc\u062f \u0648 \u0628\u0631\u0642";
                                    }
                                }
                            } else {
                                category = "\u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0633\u0627\u0632\u0646\u062f\u0647 \u062e\u0648\u062f\u0631\u0648";
                            }
                            break;
                        case 'U':
                            category = "\u0634\u0628\u06a9\u0647 \u0627\u0631\u062a\u0628\u0627\u0637\u06cc \u062e\u0648\u062f\u0631\u0648";
                            break;
                        default:
                            break;
                    }
                }
                buttonViewHolder.countText.setText(category);
                String str6 = translationItem.severity;
                TextView textView2 = buttonViewHolder.statusText;
                // Severity is matched after upper-casing. An unknown value keeps its original text
                // with the fallback color. A null or empty value hides the badge (8 is GONE, 0 is
                // VISIBLE).
                if (str6 != null && !str6.isEmpty()) {
                    textView2.setVisibility(0);
                    String upperSeverity = str6.toUpperCase();
                    int parseColor;
                    switch (upperSeverity) {
                        case "MEDIUM":
                            parseColor = Color.parseColor("#F57C00");
                            str6 = "\u0645\u062a\u0648\u0633\u0637";
                            break;
                        case "CRITICAL":
                            parseColor = Color.parseColor("#D32F2F");
                            str6 = "\u0628\u062d\u0631\u0627\u0646\u06cc";
                            break;
                        case "LOW":
                            parseColor = Color.parseColor("#388E3C");
                            str6 = "\u06a9\u0645 \u0627\u0647\u0645\u06cc\u062a";
                            break;
                        case "HIGH":
                            parseColor = Color.parseColor("#E64A19");
                            str6 = "\u0645\u0647\u0645";
                            break;
                        default:
                            parseColor = Color.parseColor("#757575");
                            break;
                    }
                    textView2.setText(str6);
                    Drawable background = textView2.getBackground();
                    // An existing GradientDrawable background is recolored in place. Otherwise a
                    // rectangle (shape 0) with an 8px corner radius replaces the background.
                    if (background instanceof GradientDrawable) {
                        ((GradientDrawable) background).setColor(parseColor);
                    } else {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(0);
                        gradientDrawable.setCornerRadius(8.0f);
                        gradientDrawable.setColor(parseColor);
                        textView2.setBackground(gradientDrawable);
                    }
                } else {
                    textView2.setVisibility(8);
                }
                String str3 = null;
                // Detail text is chosen by prefix on the upper-cased code, and the first match
                // wins. P0115 to P0118 are tested before the broader P011 prefix, so those four
                // get their own text.
                if (code != null && code.length() >= 3) {
                    String upperCase = code.toUpperCase();
                    char charAt6 = upperCase.charAt(0);
                    if (charAt6 == 'P') {
                        upperCase.substring(0, Math.min(4, upperCase.length()));
                        if (upperCase.startsWith("P030")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0634\u0645\u0639\u200c\u0647\u0627\u06cc \u0641\u0631\u0633\u0648\u062f\u0647 \u06cc\u0627 \u0645\u0639\u06cc\u0648\u0628\n\u2022 \u06a9\u0648\u06cc\u0644 \u062c\u0631\u0642\u0647\u200c\u0632\u0646\u06cc \u062e\u0631\u0627\u0628\n\u2022 \u0627\u0646\u0698\u06a9\u062a\u0648\u0631 \u06af\u0631\u0641\u062a\u0647 \u06cc\u0627 \u062e\u0631\u0627\u0628\n\u2022 \u0627\u0641\u062a \u0641\u0634\u0627\u0631 \u06a9\u0645\u067e\u0631\u0633\u0648\u0631 \u0633\u06cc\u0644\u0646\u062f\u0631\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u06a9\u0648\u06cc\u0644 \u0645\u0639\u06cc\u0648\u0628";
                        } else if (upperCase.startsWith("P010")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 MAF \u06a9\u062b\u06cc\u0641 \u06cc\u0627 \u062e\u0631\u0627\u0628\n\u2022 \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627\u06cc \u0645\u0633\u062f\u0648\u062f\n\u2022 \u0646\u0634\u062a \u062f\u0631 \u0634\u06cc\u0644\u0646\u06af \u0647\u0648\u0627 \u0628\u06cc\u0646 \u0641\u06cc\u0644\u062a\u0631 \u0648 \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u06cc\u0627 \u06a9\u0627\u0646\u06a9\u062a\u0648\u0631 \u0633\u0646\u0633\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628";
                        } else if (upperCase.startsWith("P0115") || upperCase.startsWith("P0116")
                                || upperCase.startsWith("P0117") || upperCase.startsWith("P0118")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u062f\u0645\u0627\u06cc \u0622\u0628 \u0645\u0648\u062a\u0648\u0631 \u062e\u0631\u0627\u0628\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0633\u0646\u0633\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628\n\u2022 \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a \u062e\u0631\u0627\u0628\n\u2022 \u06a9\u0627\u0646\u06a9\u062a\u0648\u0631 \u0627\u06a9\u0633\u06cc\u062f\u0634\u062f\u0647";
                        } else if (upperCase.startsWith("P011")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u062f\u0645\u0627\u06cc \u0647\u0648\u0627 \u062e\u0631\u0627\u0628\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0633\u0646\u0633\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628\n\u2022 \u06a9\u0627\u0646\u06a9\u062a\u0648\u0631 \u0634\u0644 \u06cc\u0627 \u0627\u06a9\u0633\u06cc\u062f\u0634\u062f\u0647";
                        } else if (upperCase.startsWith("P012")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u0645\u0648\u0642\u0639\u06cc\u062a \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 (TPS) \u062e\u0631\u0627\u0628\n\u2022 \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 \u06a9\u062b\u06cc\u0641\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u06cc\u0627 \u06a9\u0627\u0646\u06a9\u062a\u0648\u0631 \u0633\u0646\u0633\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628\n\u2022 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645 \u0645\u062c\u062f\u062f \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632";
                        } else if (upperCase.startsWith("P013") || upperCase.startsWith("P014")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u0641\u0631\u0633\u0648\u062f\u0647 \u06cc\u0627 \u062e\u0631\u0627\u0628\n\u2022 \u0646\u0634\u062a \u062f\u0631 \u062f\u0648\u062f\u06a9\u0634 (\u0627\u06af\u0632\u0648\u0632)\n\u2022 \u0645\u0634\u06a9\u0644 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u0633\u0648\u062e\u062a\u200c\u0631\u0633\u0627\u0646\u06cc\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0633\u0646\u0633\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628";
                        } else if (upperCase.startsWith("P017")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627 \u06af\u0631\u0641\u062a\u0647 \u06cc\u0627 \u0641\u0631\u0633\u0648\u062f\u0647\n\u2022 \u067e\u0645\u067e \u0628\u0646\u0632\u06cc\u0646 \u0636\u0639\u06cc\u0641\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u062e\u0631\u0627\u0628\n\u2022 \u0646\u0634\u062a \u0647\u0648\u0627 \u062f\u0631 \u0645\u0633\u06cc\u0631 \u0648\u0631\u0648\u062f\u06cc\n\u2022 \u0641\u06cc\u0644\u062a\u0631 \u0628\u0646\u0632\u06cc\u0646 \u0645\u0633\u062f\u0648\u062f";
                        } else if (upperCase.startsWith("P020")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0627\u0646\u0698\u06a9\u062a\u0648\u0631 \u062e\u0631\u0627\u0628 \u06cc\u0627 \u06af\u0631\u0641\u062a\u0647\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0627\u0646\u0698\u06a9\u062a\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628\n\u2022 \u0645\u062f\u0627\u0631 \u062f\u0631\u0627\u06cc\u0648\u0631 ECU \u062e\u0631\u0627\u0628";
                        } else if (upperCase.startsWith("P042") || upperCase.startsWith("P043")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u06a9\u0627\u062a\u0627\u0644\u06cc\u0632\u0648\u0631 \u0645\u0633\u062f\u0648\u062f \u06cc\u0627 \u0641\u0631\u0633\u0648\u062f\u0647\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u062e\u0631\u0627\u0628\n\u2022 \u0646\u0634\u062a \u062f\u0631 \u0627\u06af\u0632\u0648\u0632\n\u2022 \u0645\u0635\u0631\u0641 \u0631\u0648\u063a\u0646 \u0645\u0648\u062a\u0648\u0631 \u0632\u06cc\u0627\u062f";
                        } else if (upperCase.startsWith("P044") || upperCase.startsWith("P045")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u062f\u0631\u067e\u0648\u0634 \u0628\u0646\u0632\u06cc\u0646 \u0634\u0644 \u06cc\u0627 \u062e\u0631\u0627\u0628\n\u2022 \u0634\u06cc\u0644\u0646\u06af\u200c\u0647\u0627\u06cc \u0633\u06cc\u0633\u062a\u0645 EVAP \u062a\u0631\u06a9\u06cc\u062f\u0647\n\u2022 \u0634\u06cc\u0631 \u067e\u0627\u06a9\u0633\u0627\u0632\u06cc \u062e\u0631\u0627\u0628\n\u2022 \u0633\u0648\u0626\u06cc\u0686 \u0641\u0634\u0627\u0631 \u06a9\u0631\u0628\u0646\u200c\u0641\u06cc\u0644\u062a\u0631 \u062e\u0631\u0627\u0628";
                        } else if (upperCase.startsWith("P033") || upperCase.startsWith("P034")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u0645\u06cc\u0644\u200c\u0644\u0646\u06af \u06cc\u0627 \u0645\u06cc\u0644\u200c\u0628\u0627\u062f\u0627\u0645\u06a9 \u062e\u0631\u0627\u0628\n\u2022 \u0686\u0631\u062e \u062f\u0646\u062f\u0647\u200c\u0627\u06cc \u0633\u0646\u0633\u0648\u0631 \u0622\u0633\u06cc\u0628 \u062f\u06cc\u062f\u0647\n\u2022 \u0634\u06a9\u0627\u0641 \u0633\u0646\u0633\u0648\u0631 \u0646\u0627\u062f\u0631\u0633\u062a\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0633\u0646\u0633\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628";
                        } else if (upperCase.startsWith("P032") || upperCase.startsWith("P033")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u0636\u0631\u0628\u0647 \u062e\u0631\u0627\u0628\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0633\u0646\u0633\u0648\u0631 \u0645\u0639\u06cc\u0648\u0628\n\u2022 \u0627\u062d\u062a\u0645\u0627\u0644 \u0633\u0648\u062e\u062a\u0646 \u063a\u06cc\u0631\u0637\u0628\u06cc\u0639\u06cc (\u062f\u062a\u0648\u0646\u0647) \u062f\u0631 \u0645\u0648\u062a\u0648\u0631";
                        } else if (upperCase.startsWith("P050") || upperCase.startsWith("P051")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u0633\u0631\u0639\u062a \u062e\u0648\u062f\u0631\u0648 \u062e\u0631\u0627\u0628\n\u2022 \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 \u0628\u0631\u0642\u06cc \u0645\u0639\u06cc\u0648\u0628\n\u2022 \u06a9\u0627\u0646\u0627\u0644 \u0647\u0648\u0627\u06cc \u062f\u0648\u0631 \u062e\u0644\u0627\u0635 (\u0645\u0633\u06cc\u0631 \u0647\u0648\u0627\u06cc \u0645\u0648\u062a\u0648\u0631 \u062f\u0631 \u062a\u0648\u0642\u0641) \u06af\u0631\u0641\u062a\u0647\n\u2022 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0645\u0639\u06cc\u0648\u0628";
                        } else if (upperCase.startsWith("P056")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0628\u0627\u062a\u0631\u06cc \u0636\u0639\u06cc\u0641 \u06cc\u0627 \u0631\u0648 \u0628\u0647 \u0627\u062a\u0645\u0627\u0645\n\u2022 \u0622\u0644\u062a\u0631\u0646\u0627\u062a\u0648\u0631 \u062e\u0631\u0627\u0628\n\u2022 \u0627\u062a\u0635\u0627\u0644\u0627\u062a \u0628\u0627\u062a\u0631\u06cc \u0634\u0644 \u06cc\u0627 \u0627\u06a9\u0633\u06cc\u062f\u0634\u062f\u0647";
                        } else if (upperCase.startsWith("P060")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u062e\u0631\u0627\u0628\u06cc \u062f\u0627\u062e\u0644\u06cc ECU\n\u2022 \u0646\u0648\u0633\u0627\u0646 \u0628\u0631\u0642 \u06cc\u0627 \u0627\u062a\u0635\u0627\u0644 \u0628\u062f \u0632\u0645\u06cc\u0646 (\u0627\u0631\u062a) ECU\n\u2022 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632\u06cc \u0646\u0627\u0642\u0635 ECU";
                        } else if (upperCase.startsWith("P070")) {
                            str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0633\u0637\u062d \u06cc\u0627 \u06a9\u06cc\u0641\u06cc\u062a \u0631\u0648\u063a\u0646 \u06af\u06cc\u0631\u0628\u06a9\u0633\n\u2022 \u0633\u0646\u0633\u0648\u0631 \u06af\u06cc\u0631\u0628\u06a9\u0633 \u062e\u0631\u0627\u0628\n\u2022 \u062e\u0631\u0627\u0628\u06cc \u0645\u06a9\u0627\u0646\u06cc\u06a9\u06cc \u062f\u0627\u062e\u0644\u06cc \u06af\u06cc\u0631\u0628\u06a9\u0633";
                        } else if (upperCase.charAt(1) != '1' && upperCase.charAt(1) != '2'
                                && upperCase.charAt(1) != '3') {
                            str3 = "\u0628\u0631\u0627\u06cc \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631 \u0627\u0632 \u00ab\u0639\u06cc\u0628 \u06cc\u0627\u0628 \u0647\u0648\u0634 \u0645\u0635\u0646\u0648\u0639\u06cc\u00bb \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f \u06cc\u0627 \u0628\u0647 \u062a\u0639\u0645\u06cc\u0631\u06af\u0627\u0647 \u0645\u0631\u0627\u062c\u0639\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.";
                        } else {
                            str3 = "\u0627\u06cc\u0646 \u06a9\u062f \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0633\u0627\u0632\u0646\u062f\u0647 \u062e\u0648\u062f\u0631\u0648\u0633\u062a.\n\u0628\u0631\u0627\u06cc \u062a\u0641\u0633\u06cc\u0631 \u062f\u0642\u06cc\u0642 \u0628\u0647 \u062a\u0639\u0645\u06cc\u0631\u06af\u0627\u0647 \u062a\u062e\u0635\u0635\u06cc \u0647\u0645\u0627\u0646 \u0628\u0631\u0646\u062f \u0645\u0631\u0627\u062c\u0639\u0647 \u06a9\u0646\u06cc\u062f.";
                        }
                    } else if (charAt6 == 'U') {
                        str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u0627\u062a\u0635\u0627\u0644 \u0628\u062f \u06cc\u0627 \u062e\u0631\u0627\u0628\u06cc \u06a9\u0627\u0628\u0644\u200c\u0634\u0628\u06a9\u0647 CAN\n\u2022 \u0645\u0627\u0698\u0648\u0644 \u0627\u0644\u06a9\u062a\u0631\u0648\u0646\u06cc\u06a9\u06cc \u0645\u0631\u0628\u0648\u0637\u0647 \u062e\u0631\u0627\u0628\n\u2022 \u0645\u0634\u06a9\u0644 \u062f\u0631 \u062a\u063a\u0630\u06cc\u0647 \u0628\u0631\u0642 \u0645\u0627\u0698\u0648\u0644";
                    } else if (charAt6 == 'C') {
                        str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u062e\u0631\u0627\u0628\u06cc \u0633\u0646\u0633\u0648\u0631 \u06cc\u0627 \u0645\u062f\u0627\u0631 \u0645\u0631\u0628\u0648\u0637\u0647 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u0634\u0627\u0633\u06cc\n\u2022 \u0645\u0634\u06a9\u0644 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644\u0627\u062a \u0628\u0631\u0642\u06cc \u0633\u06cc\u0633\u062a\u0645 \u062a\u0631\u0645\u0632 \u06cc\u0627 \u062a\u0639\u0644\u06cc\u0642";
                    } else if (charAt6 == 'B') {
                        str3 = "\u0639\u0644\u0644 \u0627\u062d\u062a\u0645\u0627\u0644\u06cc:\n\u2022 \u062e\u0631\u0627\u0628\u06cc \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u0627\u0644\u06a9\u062a\u0631\u06cc\u06a9\u06cc \u0628\u062f\u0646\u0647\n\u2022 \u0645\u0634\u06a9\u0644 \u062f\u0631 \u0645\u0627\u0698\u0648\u0644\u200c\u0647\u0627\u06cc \u06a9\u0646\u062a\u0631\u0644\u06cc \u0628\u062f\u0646\u0647";
                    }
                }
                TextView detailText = buttonViewHolder.detailText;
                if (str3 != null && !str3.isEmpty()) {
                    detailText.setText(str3);
                    detailText.setVisibility(0);
                } else {
                    detailText.setVisibility(8);
                }
                CallbackDispatcher callbackDispatcher2 = (CallbackDispatcher) this.renderer;
                // Both listeners are replaced on every bind, so a recycled card never acts on the
                // item it showed before.
                NoOpClickListener noOpClickListener = new NoOpClickListener();
                buttonViewHolder.primaryButton.setOnClickListener(noOpClickListener);
                ClickDispatcher clickDispatcher = new ClickDispatcher(callbackDispatcher2, translationItem);
                buttonViewHolder.secondaryButton.setOnClickListener(clickDispatcher);
                return;
            }
            default: {
                DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
                Trip trip = (Trip) this.messages.get(i);
                // startedAt is expected as "yyyy-MM-dd HH:mm:ss". Any parse failure, including a
                // null value, leaves the raw string as the title.
                String str8 = trip.startedAt;
                try {
                    Locale locale = Locale.getDefault();
                    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

                    Locale outLocale = Locale.getDefault();
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", outLocale);

                    str8 = outputFormat.format(inputFormat.parse(str8));
                } catch (Exception unused) {
                }
                detailViewHolder.titleText.setText(str8);
                String str9 = trip.startedAt;
                String str10 = trip.endedAt;
                String str11 = "Unknown";
                try {
                    // Both timestamps are needed for a duration. Either one missing shows "In
                    // Progress". A parse failure leaves "Unknown".
                    if (str9 == null || str10 == null) {
                        str11 = "In Progress";
                    } else {
                        Locale locale2 = Locale.getDefault();
                        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale2);
                        long time3 = simpleDateFormat.parse(str9).getTime();
                        long time4 = simpleDateFormat.parse(str10).getTime();
                        // Whole hours, then the minutes left over, with seconds dropped. From
                        // 10:00:00 to 11:25:30 the difference is 5,130,000 ms, giving j = 1 and j2
                        // = 25, shown as "1h 25m". A 45-minute trip shows "45m".
                        long j = (time4 - time3) / 3600000;
                        long j2 = ((time4 - time3) % 3600000) / 60000;
                        if (j > 0) {
                            str11 = j + "h " + j2 + "m";
                        } else {
                            str11 = j2 + "m";
                        }
                    }
                } catch (Exception unused2) {
                }
                detailViewHolder.valueText.setText(LogFormatter.concat("Duration: ", str11));
                TextView textView3 = detailViewHolder.unitText;
                Object[] objArr = {Double.valueOf(trip.distance)};
                String str14 = "Distance: %.1f km";
                // String.format uses the default locale here, so the decimal separator follows the
                // device. 12.34 is shown as "12.3".
                textView3.setText(String.format(str14, objArr));
                TextView textView4 = detailViewHolder.minText;
                Object[] objArr2 = {Double.valueOf(trip.averageSpeed)};
                String str15 = "Avg Speed: %.0f km/h";
                // %.0f rounds to a whole number. 47.6 is shown as "48".
                textView4.setText(String.format(str15, objArr2));
                TextView textView5 = detailViewHolder.maxText;
                String str16 = trip.status;
                String str17 = "\u2713 Completed";
                // Only the exact lowercase "completed" counts as completed. Null and any other
                // status show the active label.
                textView5.setText(str16 != null && str16.equals("completed") ? str17 : "\u23F1 Active");
                // String concatenation turns a null field into the text "null".
                String str18 = trip.healthScore + " " + trip.notes + " " + trip.summary;
                TextView textView6 = detailViewHolder.avgText;
                // The layout may lack trip_avg, in which case findViewById left this field null.
                if (textView6 != null) {
                    textView6.setText(str18);
                }
                TripListener itemClickCallback = (TripListener) this.renderer;
                // The listener is rebuilt with the current trip on each bind, so clicks go to the
                // row's present trip.
                ActionClickListener clickListener = new ActionClickListener(itemClickCallback, trip, 3);
                detailViewHolder.itemView.setOnClickListener(clickListener);
                return;
            }
        }
    }

    @Override
    public final RecyclerHolder onCreateViewHolder(ViewGroup group, int i) {
        switch (this.viewType) {
            case 0: {
                LayoutInflater from = LayoutInflater.from(group.getContext());

                // View type 0 is a user message. It gets the plain caption layout and does not
                // need the renderer.
                if (i == 0) {
                    View inflate = from.inflate(R.layout.item_chat_caption, group, false);
                    CaptionViewHolder captionViewHolder = new CaptionViewHolder(inflate);
                    captionViewHolder.caption = (TextView) inflate.findViewById(R.id.text);
                    return captionViewHolder;
                }

                // The markdown renderer is built lazily on the first reply bubble.
                if (((RenderConfig) this.renderer) == null) {
                    Context context = group.getContext();
                    ArrayList arrayList = new ArrayList(3);
                    TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;

                    arrayList.add(new RenderPlugin());

                    arrayList.add(new RenderPlugin());

                    if (arrayList.isEmpty()) {
                        throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
                    }

                    int size = arrayList.size();
                    ArrayList arrayList2 = new ArrayList(size);
                    HashSet hashSet = new HashSet(3);
                    // Orders the plugins. An entry equal to one already placed is skipped.
                    // Reaching an entry while it is still in hashSet signals a cycle.
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        RenderPlugin renderPlugin = (RenderPlugin) it.next();
                        if (!arrayList2.contains(renderPlugin)) {
                            if (!hashSet.contains(renderPlugin)) {
                                hashSet.add(renderPlugin);
                                renderPlugin.getClass();
                                hashSet.remove(renderPlugin);
                                if (!arrayList2.contains(renderPlugin)) {
                                    Class<?> cls2 = renderPlugin.getClass();

                                    // The runtime class of a RenderPlugin always passes this test,
                                    // so each plugin is inserted at index 0 and the final order is
                                    // reversed. [p1, p2] becomes [p2, p1].
                                    if (RenderPlugin.class.isAssignableFrom(cls2)) {
                                        arrayList2.add(0, renderPlugin);
                                    } else {
                                        arrayList2.add(renderPlugin);
                                    }
                                }
                            } else {
                                throw new IllegalStateException("Cyclic dependency chain found: " + hashSet);
                            }
                        }
                    }
                    RenderConfig obj = new RenderConfig(0);
                    // dp values are scaled by density and rounded to the nearest pixel. At density
                    // 2.75: 8dp gives 22, 24dp gives 66, 4dp gives 11 and 1dp gives 3.
                    float f = context.getResources().getDisplayMetrics().density;
                    RenderOptions obj2 = new RenderOptions();
                    obj2.codeMargin = (int) ((8 * f) + 0.5f);
                    obj2.blockMargin = (int) ((24 * f) + 0.5f);
                    int i2 = (int) ((4 * f) + 0.5f);
                    // Quote width and break height share the 4dp value. Stroke width and heading
                    // line height share the 1dp value.
                    obj2.quoteWidth = i2;
                    int i3 = (int) ((1 * f) + 0.5f);
                    obj2.strokeWidth = i3;
                    obj2.headingLineHeight = i3;
                    obj2.breakHeight = i2;

                    DeviceRequestCallback deviceRequestCallback = new DeviceRequestCallback();
                    com.bumptech.glide.f_2 typeRegistry = new com.bumptech.glide.f_2(1);
                    HashMap hashMap = new HashMap(3);
                    Iterator it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        // Registers the same node renderers and styles once per plugin.
                        // hashMap.put keeps only the last value for each class.
                        RenderPlugin renderPlugin2 = (RenderPlugin) it2.next();
                        renderPlugin2.getClass();
                        typeRegistry.a(TextNode.class, new PluginTextVisitor(renderPlugin2));
                        typeRegistry.a(StrongEmphasisNode.class, new NodeRenderer(6));
                        typeRegistry.a(EmphasisNode.class, new NodeRenderer(7));
                        typeRegistry.a(BlockQuoteNode.class, new NodeRenderer(8));
                        typeRegistry.a(CodeNode.class, new NodeRenderer(9));
                        typeRegistry.a(FencedCodeBlockNode.class, new NodeRenderer(10));
                        typeRegistry.a(IndentedCodeBlockNode.class, new NodeRenderer(11));
                        typeRegistry.a(ImageNode.class, new NodeRenderer(12));
                        typeRegistry.a(BulletListNode.class, new NodeRenderer(14));
                        typeRegistry.a(OrderedListNode.class, new NodeRenderer(14));
                        typeRegistry.a(ListItemNode.class, new NodeRenderer(13));
                        typeRegistry.a(ThematicBreakNode.class, new NodeRenderer(0));
                        typeRegistry.a(HeadingNode.class, new NodeRenderer(1));
                        typeRegistry.a(SoftLineBreakNode.class, new NodeRenderer(2));
                        typeRegistry.a(HardLineBreakNode.class, new NodeRenderer(3));
                        typeRegistry.a(ParagraphNode.class, new NodeRenderer(4));
                        typeRegistry.a(LinkNode.class, new NodeRenderer(5));

                        NodeStyle nodeStyle = new NodeStyle(1);
                        hashMap.put(StrongEmphasisNode.class, new NodeStyle(7));
                        hashMap.put(EmphasisNode.class, new NodeStyle(3));
                        hashMap.put(BlockQuoteNode.class, new NodeStyle(0));
                        hashMap.put(CodeNode.class, new NodeStyle(2));
                        // Fenced and indented code blocks share one NodeStyle instance.
                        hashMap.put(FencedCodeBlockNode.class, nodeStyle);
                        hashMap.put(IndentedCodeBlockNode.class, nodeStyle);
                        hashMap.put(ListItemNode.class, new NodeStyle(6));
                        hashMap.put(HeadingNode.class, new NodeStyle(4));
                        hashMap.put(LinkNode.class, new NodeStyle(5));
                        hashMap.put(ThematicBreakNode.class, new NodeStyle(8));
                    }
                    // The sizes are copied into a fresh options object, and that object is the one
                    // handed to the callback.
                    RenderOptions newOptions = new RenderOptions();
                    newOptions.blockMargin = obj2.blockMargin;
                    newOptions.quoteWidth = obj2.quoteWidth;
                    newOptions.strokeWidth = obj2.strokeWidth;
                    newOptions.codeMargin = obj2.codeMargin;
                    newOptions.headingLineHeight = obj2.headingLineHeight;
                    newOptions.breakHeight = obj2.breakHeight;

                    Map newTags = Collections.unmodifiableMap(hashMap);
                    com.bumptech.glide.g_2 newActivities = new com.bumptech.glide.g_2(newTags);
                    deviceRequestCallback.contextHolder = newOptions;
                    deviceRequestCallback.activityProvider = newActivities;
                    // Providers are filled only where still null, so any value already present is
                    // kept.
                    if (((androidx.emoji2.text.j_2) deviceRequestCallback.sessionProvider) == null) {
                        deviceRequestCallback.sessionProvider = new androidx.emoji2.text.j_2(22);
                    }
                    if (((androidx.emoji2.text.j_2) deviceRequestCallback.requestProvider) == null) {
                        deviceRequestCallback.requestProvider = new androidx.emoji2.text.j_2(26);
                    }
                    if (((androidx.emoji2.text.j_2) deviceRequestCallback.deviceProvider) == null) {
                        deviceRequestCallback.deviceProvider = new androidx.emoji2.text.j_2(17);
                    }
                    if (((androidx.emoji2.text.j_2) deviceRequestCallback.executorProvider) == null) {
                        deviceRequestCallback.executorProvider = new androidx.emoji2.text.j_2(24);
                    }
                    if (((androidx.emoji2.text.j_2) deviceRequestCallback.apiProvider) == null) {
                        deviceRequestCallback.apiProvider = new androidx.emoji2.text.j_2(23);
                    }

                    StyleFactory styleFactory = new StyleFactory(deviceRequestCallback);
                    BannerCallback callbackDispatcher = new BannerCallback(typeRegistry, styleFactory, 19);

                    RenderConfig obj3 = new RenderConfig();
                    ArrayList typesSet = (ArrayList) obj.first;
                    // The block list is the base types followed by a nodeTypes lookup for each
                    // class in the fourth set, in that set's iteration order.
                    Set tagsSet = (LinkedHashSet) obj.fourth;
                    LinkedHashSet flags = DocumentBuilder.parserFlags;
                    ArrayList blocks = new ArrayList();
                    blocks.addAll(typesSet);
                    Iterator it3 = tagsSet.iterator();
                    while (it3.hasNext()) {
                        Class<?> cls4 = (Class<?>) it3.next();
                        blocks.add(DocumentBuilder.nodeTypes.get(cls4));
                    }
                    obj3.first = blocks;
                    EmojiEditHelper helper = new EmojiEditHelper(18);
                    obj3.fourth = helper;
                    ArrayList postProcessors = (ArrayList) obj.third;
                    obj3.third = postProcessors;
                    ArrayList nodePostProcessors = (ArrayList) obj.second;
                    obj3.second = nodePostProcessors;
                    Map emptyTags = Collections.emptyMap();
                    BannerCallback newCallback = new BannerCallback(nodePostProcessors, emptyTags, 11);
                    new Renderer(newCallback);
                    List unmodifiablePlugins = Collections.unmodifiableList(arrayList2);
                    // onBindViewHolder casts first to the buffer type, second to the parser
                    // config, third to the dispatcher and fourth to the plugin list. The argument
                    // order here has to keep matching those casts.
                    RenderConfig renderConfig = new RenderConfig(bufferType, obj3, callbackDispatcher, unmodifiablePlugins);
                    this.renderer = renderConfig;
                }

                View inflate2 = from.inflate(R.layout.item_chat_label, group, false);
                LabelViewHolder labelViewHolder = new LabelViewHolder(inflate2);
                labelViewHolder.label = (TextView) inflate2.findViewById(R.id.text);
                // Needed for link taps in rendered replies. The bind step only sets a movement
                // method when none is present.
                labelViewHolder.label.setMovementMethod(LinkMovementMethod.getInstance());
                return labelViewHolder;
            }
            case 1: {
                View inflate3 = LayoutInflater.from(group.getContext()).inflate(R.layout.item_button, group, false);
                ButtonViewHolder buttonViewHolder = new ButtonViewHolder(inflate3);
                buttonViewHolder.titleText = (TextView) inflate3.findViewById(R.id.card_title);
                buttonViewHolder.subtitleText = (TextView) inflate3.findViewById(R.id.description_text);
                buttonViewHolder.detailText = (TextView) inflate3.findViewById(R.id.detail_text);
                buttonViewHolder.statusText = (TextView) inflate3.findViewById(R.id.status_text);
                buttonViewHolder.countText = (TextView) inflate3.findViewById(R.id.translation_count);
                buttonViewHolder.primaryButton = (MaterialButton) inflate3.findViewById(R.id.btn_primary);
                buttonViewHolder.secondaryButton = (MaterialButton) inflate3.findViewById(R.id.btn_secondary);
                return buttonViewHolder;
            }
            default: {
                View inflate4 = LayoutInflater.from(group.getContext()).inflate(R.layout.item_training_data, group, false);
                DetailViewHolder detailViewHolder = new DetailViewHolder(inflate4);
                detailViewHolder.titleText = (TextView) inflate4.findViewById(R.id.example_title);
                detailViewHolder.valueText = (TextView) inflate4.findViewById(R.id.trip_value);
                detailViewHolder.unitText = (TextView) inflate4.findViewById(R.id.trip_unit);
                detailViewHolder.minText = (TextView) inflate4.findViewById(R.id.trip_min);
                detailViewHolder.maxText = (TextView) inflate4.findViewById(R.id.trip_max);
                detailViewHolder.avgText = (TextView) inflate4.findViewById(R.id.trip_avg);
                return detailViewHolder;
            }
        }
    }

    /**
     * Mode 1 uses the caller's list directly, not a copy. The dispatcher is stored in renderer and
     * read back on every bind for the secondary button.
     */
    public ChatAdapter(ArrayList messages, CallbackDispatcher callbackDispatcher) {
        this.viewType = 1;
        this.messages = messages;
        this.renderer = callbackDispatcher;
    }
}
