/*
 * Adapts one RecyclerView list to one of three item kinds, chosen once by the constructor argument
 * and kept in viewType: chat messages, diagnostic code cards, or trip summaries. getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder each switch on that same field, so all
 * four must agree on which kind of object sits in messages and which holder class is created. The
 * shared messages list holds ChatMessage, DtcListItem or Trip objects depending on the mode, and
 * every bind casts the element without checking. The renderer field is read by the bind step for
 * modes 0 and 1 and for trips, so it must be set to the matching type before items are bound.
 */
package app.ui;

import app.activity.ActionClickListener;
import car.diag.db.Trip;
import app.listeners.ClickDispatcher;
import io.noties.markwon.Markwon;
import androidx.recyclerview.widget.RecyclerView;
import trips.TripListener;
import util.LogFormatter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renromex.obd2.R;
import com.renromex.obd2.models.ChatMessage;
import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter with three modes chosen by viewType. 0 shows chat messages, with user text plain and
 * replies rendered as markdown. 1 shows code cards with two buttons. Any other value shows trips.
 * The renderer field changes meaning with the mode: the Markwon instance built lazily in mode 0,
 * the ActionCallback in mode 1, and the TripListener otherwise.
 */
public final class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Element list shared by all modes. Its element type depends on viewType, so adding the wrong
     * kind of object fails only later, at the cast in onBindViewHolder.
     */
    public ArrayList messages;
    /**
     * Untyped holder for the per-mode helper. Mode 0 fills it itself on the first reply holder,
     * and mode 1 gets it from the two-argument constructor. Other modes cast it to TripListener
     * when binding.
     */
    public Object renderer;
    /**
     * The adapter-wide mode, fixed at construction. It differs from the per-row view type that
     * getItemViewType returns, which only mode 0 varies.
     */
    public final int viewType;

    /**
     * Mode-only constructor. It leaves renderer null, so for modes other than 0 the helper must be
     * assigned to the public field before rows are bound.
     */
    public ChatAdapter(int i) {
        this.viewType = i;
        switch (i) {
            // Mode 2 leaves messages null. getItemCount's default branch tolerates this by
            // reporting zero rows until a list is assigned.
            case 2:
                return;
            default:
                // Every other mode starts with an empty list, which is what modes 0 and 1 in
                // getItemCount and addMessage rely on being non-null.
                this.messages = new ArrayList();
                return;
        }
    }

    @Override
    public final int getItemCount() {
        // Modes 0 and 1 read the size directly and expect a list to exist. Only the trip branch
        // checks for null.
        switch (this.viewType) {
            case 0:
                return this.messages.size();
            case 1:
                return this.messages.size();
            // Trip mode, including the list-less mode 2 constructed above, reports 0 rows while
            // messages is null instead of failing.
            default:
                ArrayList arrayList = this.messages;
                if (arrayList != null) {
                    return arrayList.size();
                }
                return 0;
        }
    }

    /**
     * Only chat mode gives rows different view types. The value returned here becomes the i
     * argument of onCreateViewHolder, which picks the layout from it.
     */
    @Override
    public int getItemViewType(int i) {
        switch (this.viewType) {
            case 0:
                // User messages map to 0 and everything else to 1. For example, a list of [user,
                // reply] yields types 0 and 1, producing a caption holder and then a markdown
                // label holder.
                return !((ChatMessage) this.messages.get(i)).isUser() ? 1 : 0;
            // Card and trip modes fall back to RecyclerView's default type, so onCreateViewHolder
            // ignores i for them.
            default:
                return super.getItemViewType(i);
        }
    }

    /**
     * Appends one chat message and announces only that row, so existing rows are not rebound. The
     * list must already exist, which the int constructor guarantees for every mode except 2.
     */
    public void addMessage(ChatMessage message) {
        this.messages.add(message);
        // The new row's index is the size after the add minus one. With three items already
        // present, the add makes four and position 3 is notified.
        notifyItemInserted(this.messages.size() - 1);
    }

    /**
     * Fills a recycled holder for the row at position i. Each branch sets every view it uses,
     * including visibility in both directions, so nothing left over from a previous row shows
     * through after recycling.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (this.viewType) {
            case 0: {
                // In chat mode the holder class, not the message, decides the rendering path. That
                // matches because onCreateViewHolder built it from the same isUser result.
                ChatMessage chatMessage = (ChatMessage) this.messages.get(i);

                // A caption holder means a user message, shown as plain text. Any other holder in
                // this mode is a label holder, so the cast below relies on onCreateViewHolder
                // having created only these two classes.
                if (!(holder instanceof CaptionViewHolder)) {
                    // Replies are Markdown, rendered by the Markwon instance kept in renderer.
                    ((Markwon) this.renderer).setMarkdown(((LabelViewHolder) holder).label, chatMessage.content);
                } else {
                    ((CaptionViewHolder) holder).caption.setText(chatMessage.content);
                }
                return;
            }
            case 1: {
                // Card mode: title, a shortened description, a system label, a severity badge, a
                // cause text and two buttons are filled in that order from one DtcListItem.
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                DtcListItem translationItem = (DtcListItem) this.messages.get(i);
                String str4 = translationItem.title;
                buttonViewHolder.titleText.setText(str4);
                String str5 = translationItem.description;
                // A null or empty description becomes an empty string, so the subtitle from a
                // recycled card is always overwritten.
                if (str5 != null && !str5.isEmpty()) {
                    String[] split = str5.trim().split("\\s+");
                    // Text is cut to its first 25 whitespace-separated words. For example, a
                    // 30-word description becomes words 1 to 25 joined by single spaces and
                    // followed by "...". With 25 words or fewer, the original text is kept as is,
                    // with its original spacing.
                    if (split.length > 25) {
                        StringBuilder sb = new StringBuilder();
                        for (int i8 = 0; i8 < 25; i8++) {
                            if (i8 > 0) {
                                sb.append(" ");
                            }
                            sb.append(split[i8]);
                        }
                        // The ellipsis is appended directly to the 25th word, with no space before
                        // it.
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
                // Codes shorter than three characters keep the default label set just above. The
                // first character is upper-cased, so "b1234" and "B1234" get the same label.
                if (code != null && code.length() >= 3) {
                    // The first letter decides the branch: B, C and U each map to one fixed label,
                    // P is examined further, and any other letter keeps the default.
                    switch (Character.toUpperCase(code.charAt(0))) {
                        case 'B':
                            category = "\u0633\u06cc\u0633\u062a\u0645 \u0628\u062f\u0646\u0647";
                            break;
                        case 'C':
                            category = "\u0634\u0627\u0633\u06cc\u060c \u062a\u0639\u0644\u06cc\u0642 \u0648 \u062a\u0631\u0645\u0632";
                            break;
                        case 'P':
                            // For P codes, a second character of 1, 2 or 3 selects a single label.
                            // Any other second character selects a general label that the third
                            // character may refine.
                            char charAt4 = code.charAt(1);
                            if (charAt4 != '1' && charAt4 != '2' && charAt4 != '3') {
                                category = "\u0633\u06cc\u0633\u062a\u0645 \u0645\u0648\u062a\u0648\u0631";
                                if (code.length() >= 3) {
                                    char charAt5 = code.charAt(2);
                                    // The third character is compared without upper-casing.
                                    // "P0A12" takes the 'A' branch, which shares its label with
                                    // '9', while "P0a12" or any other non-digit keeps the general
                                    // label set just before.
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
                                            // Non-digit third characters other than 'A' fall
                                            // through here, leaving the general P label. For
                                            // example, "P0301" reaches case '3' and gets that
                                            // case's label.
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
                // The count view is reused to show the system label worked out above, for every
                // card.
                buttonViewHolder.countText.setText(category);
                String str6 = translationItem.severity;
                TextView textView2 = buttonViewHolder.statusText;
                // Severity is matched after upper-casing. An unknown value keeps its original text
                // with the fallback color. A null or empty value hides the badge.
                if (str6 != null && !str6.isEmpty()) {
                    textView2.setVisibility(View.VISIBLE);
                    // toUpperCase uses the default locale, so "critical", "Critical" and
                    // "CRITICAL" all match the same case.
                    String upperSeverity = str6.toUpperCase();
                    int parseColor;
                    // Each known severity replaces both the badge color and the displayed text.
                    // The string switch compares by equals, so surrounding spaces such as " HIGH"
                    // miss every case.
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
                        // Unknown severities keep their original, non-upper-cased text and get the
                        // fallback color.
                        default:
                            parseColor = Color.parseColor("#757575");
                            break;
                    }
                    textView2.setText(str6);
                    // Recoloring the existing GradientDrawable in place keeps whatever shape the
                    // layout gave it.
                    Drawable background = textView2.getBackground();
                    if (background instanceof GradientDrawable) {
                        ((GradientDrawable) background).setColor(parseColor);
                    } else {
                        // For any other background, a rectangle (shape 0 is
                        // GradientDrawable.RECTANGLE) with an 8-pixel corner radius is built and
                        // colored, so after one bind the badge always has a GradientDrawable that
                        // later binds can recolor.
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(0);
                        gradientDrawable.setCornerRadius(8.0f);
                        gradientDrawable.setColor(parseColor);
                        textView2.setBackground(gradientDrawable);
                    }
                } else {
                    // Hiding the badge uses GONE, so it takes no space. A later row with a
                    // severity sets it back to VISIBLE above.
                    textView2.setVisibility(View.GONE);
                }
                String str3 = null;
                // The cause text depends on the code. A null code, one shorter than three
                // characters, or one whose first letter is not P, U, C or B leaves str3 null,
                // which hides the detail view below.
                if (code != null && code.length() >= 3) {
                    // Upper-casing here makes every prefix test case-insensitive, unlike the
                    // category switch above, which compares the third character as is.
                    String upperCase = code.toUpperCase();
                    char charAt6 = upperCase.charAt(0);
                    if (charAt6 == 'P') {
                        upperCase.substring(0, Math.min(4, upperCase.length()));
                        // The P prefix tests run in order and the first match wins, so the more
                        // specific tests come first. "P0116" matches the P0115–P0118 test before
                        // the broader "P011". "P0335" matches the
                        // P033-with-fifth-character-at-least-'5' test, while "P0330" and "P0325"
                        // fall to the later P032/P033 branch.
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
                        } else if ((upperCase.startsWith("P033") && upperCase.length() > 4 && upperCase.charAt(4) >= '5')
                                || upperCase.startsWith("P034")) {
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
                            // P codes matching no listed prefix get one of two fixed texts, chosen
                            // by the same second-character rule as the category: not 1, 2 or 3
                            // here, and 1, 2 or 3 in the else. charAt(1) is in range because the
                            // length is at least 3.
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
                // The detail view is shown only with non-empty text and is otherwise removed from
                // the layout, so cards without a cause text do not keep its empty space.
                if (str3 != null && !str3.isEmpty()) {
                    detailText.setText(str3);
                    detailText.setVisibility(View.VISIBLE);
                } else {
                    detailText.setVisibility(View.GONE);
                }
                // Card mode expects renderer to hold the ActionCallback passed to the two-argument
                // constructor. The cast happens on every bind.
                ActionCallback callbackDispatcher2 = (ActionCallback) this.renderer;
                NoOpClickListener noOpClickListener = new NoOpClickListener();
                // New listeners are attached on every bind, replacing the ones from the holder's
                // previous row, so a click always refers to the item currently shown.
                buttonViewHolder.primaryButton.setOnClickListener(noOpClickListener);
                ClickDispatcher clickDispatcher = new ClickDispatcher(callbackDispatcher2, translationItem);
                // The secondary button's dispatcher captures both the callback and this row's
                // item, so whatever it triggers receives the exact DtcListItem shown.
                buttonViewHolder.secondaryButton.setOnClickListener(clickDispatcher);
                return;
            }
            default: {
                DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
                // Trip mode: the holder is assumed to be a DetailViewHolder and the element a
                // Trip, matching the default branch of onCreateViewHolder.
                Trip trip = (Trip) this.messages.get(i);
                String str8 = trip.startedAt;
                // The start time is re-rendered from "yyyy-MM-dd HH:mm:ss" to a month-name form in
                // the default locale. For example, "2020-01-05 14:30:00" becomes "Jan 05, 2020
                // 02:30 PM" in an English locale.
                try {
                    Locale locale = Locale.getDefault();
                    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);

                    Locale outLocale = Locale.getDefault();
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", outLocale);

                    // If parsing throws, the exception is swallowed and str8 still holds the raw
                    // startedAt, which is then shown unchanged.
                    str8 = outputFormat.format(inputFormat.parse(str8));
                } catch (Exception unused) {
                }
                detailViewHolder.titleText.setText(str8);
                String str9 = trip.startedAt;
                String str10 = trip.endedAt;
                // The default text survives only if parsing throws. A missing start or end time
                // produces the in-progress text instead.
                String str11 = "Unknown";
                try {
                    if (str9 == null || str10 == null) {
                        str11 = "In Progress";
                    } else {
                        Locale locale2 = Locale.getDefault();
                        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale2);
                        long time3 = simpleDateFormat.parse(str9).getTime();
                        long time4 = simpleDateFormat.parse(str10).getTime();
                        // Whole hours and the remaining whole minutes come from the millisecond
                        // difference, and seconds are dropped. For example, 2 h 5 min 30 s is
                        // 7,530,000 ms, giving 2 hours, and the remainder of 330,000 ms gives 5
                        // minutes, so the text is "2h 5m".
                        long j = (time4 - time3) / 3600000;
                        long j2 = ((time4 - time3) % 3600000) / 60000;
                        // Under one hour only minutes are shown. A 45-minute trip reads "45m", not
                        // "0h 45m".
                        if (j > 0) {
                            str11 = j + "h " + j2 + "m";
                        } else {
                            str11 = j2 + "m";
                        }
                    }
                } catch (Exception unused2) {
                }
                // The duration text is combined with its prefix through LogFormatter.concat before
                // it is shown.
                detailViewHolder.valueText.setText(LogFormatter.concat("Duration: ", str11));
                TextView textView3 = detailViewHolder.unitText;
                // String.format without a locale uses the default locale, so the decimal separator
                // follows the device. 12.345 km shows as "12.3" in an English locale.
                Object[] objArr = {Double.valueOf(trip.distance)};
                String str14 = "Distance: %.1f km";
                textView3.setText(String.format(str14, objArr));
                TextView textView4 = detailViewHolder.minText;
                // Zero decimals round the average speed, so 47.6 shows as 48.
                Object[] objArr2 = {Double.valueOf(trip.averageSpeed)};
                String str15 = "Avg Speed: %.0f km/h";
                textView4.setText(String.format(str15, objArr2));
                TextView textView5 = detailViewHolder.maxText;
                String str16 = trip.status;
                String str17 = "\u2713 Completed";
                // Only the exact lowercase status "completed" gets the completed label. Null,
                // other values and other casings all show the active label.
                textView5.setText(str16 != null && str16.equals("completed") ? str17 : "\u23F1 Active");
                // String concatenation turns a null year, make or model into the text "null" in
                // this line.
                String str18 = trip.vehicleYear + " " + trip.vehicleMake + " " + trip.vehicleModel;
                TextView textView6 = detailViewHolder.avgText;
                // The avg view is looked up by id at creation, and this null check lets a layout
                // without that view still bind.
                if (textView6 != null) {
                    textView6.setText(str18);
                }
                // Trip mode expects renderer to already hold a TripListener. The whole row becomes
                // clickable through a new ActionClickListener carrying this trip, replacing the
                // listener from any previous row.
                TripListener itemClickCallback = (TripListener) this.renderer;
                ActionClickListener clickListener = new ActionClickListener(itemClickCallback, trip, 3);
                detailViewHolder.itemView.setOnClickListener(clickListener);
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        // Inflation passes the parent for layout parameters but does not attach, because
        // RecyclerView adds the view itself. Each branch looks up its child views once here so
        // binding does not repeat findViewById.
        switch (this.viewType) {
            case 0: {
                LayoutInflater from = LayoutInflater.from(group.getContext());

                // i is the row type from getItemViewType: 0 for user messages, which get the plain
                // caption layout and never need the markdown renderer.
                if (i == 0) {
                    View inflate = from.inflate(R.layout.item_chat_caption, group, false);
                    CaptionViewHolder captionViewHolder = new CaptionViewHolder(inflate);
                    captionViewHolder.caption = (TextView) inflate.findViewById(R.id.text);
                    return captionViewHolder;
                }

                // The markdown renderer is built lazily on the first reply bubble.
                if (this.renderer == null) {
                    this.renderer = Markwon.create(group.getContext());
                }

                View inflate2 = from.inflate(R.layout.item_chat_label, group, false);
                LabelViewHolder labelViewHolder = new LabelViewHolder(inflate2);
                labelViewHolder.label = (TextView) inflate2.findViewById(R.id.text);
                // LinkMovementMethod makes links in the rendered markdown respond to taps in reply
                // bubbles.
                labelViewHolder.label.setMovementMethod(LinkMovementMethod.getInstance());
                return labelViewHolder;
            }
            case 1: {
                // Card mode always inflates the same layout and ignores i, since getItemViewType
                // returns the default type for it.
                View inflate3 = LayoutInflater.from(group.getContext()).inflate(R.layout.item_button, group, false);
                ButtonViewHolder buttonViewHolder = new ButtonViewHolder(inflate3);
                buttonViewHolder.titleText = (TextView) inflate3.findViewById(R.id.card_title);
                buttonViewHolder.subtitleText = (TextView) inflate3.findViewById(R.id.description_text);
                buttonViewHolder.detailText = (TextView) inflate3.findViewById(R.id.detail_text);
                buttonViewHolder.statusText = (TextView) inflate3.findViewById(R.id.status_text);
                buttonViewHolder.countText = (TextView) inflate3.findViewById(R.id.translation_count);
                // Both buttons are cast to MaterialButton, so the layout's btn_primary and
                // btn_secondary views must be of that type or creation fails with a
                // ClassCastException.
                buttonViewHolder.primaryButton = (MaterialButton) inflate3.findViewById(R.id.btn_primary);
                buttonViewHolder.secondaryButton = (MaterialButton) inflate3.findViewById(R.id.btn_secondary);
                return buttonViewHolder;
            }
            default: {
                // Trip rows reuse the item_training_data layout. Every field below depends on its
                // ids, and trip_avg may be absent, as onBindViewHolder's null check allows.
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
     * Card-mode constructor. It fixes the mode to 1 and supplies both the items and the callback
     * that onBindViewHolder casts renderer to.
     */
    public ChatAdapter(ArrayList messages, ActionCallback callbackDispatcher) {
        this.viewType = 1;
        // The caller's list object itself is kept, so later changes made through the caller's
        // reference show up here and need a matching notify call.
        this.messages = messages;
        // Storing the callback in renderer is what lets the mode 1 branch of onBindViewHolder cast
        // it to ActionCallback when wiring the secondary button.
        this.renderer = callbackDispatcher;
    }
}
