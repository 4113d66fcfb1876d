/*
 * Backs a RecyclerView list whose row kind is fixed once, at construction, by an integer mode: log
 * entries (0), PID rows (1), support messages (2), live-data cards (3), vehicle profiles (4), and
 * diagnostic issue rows for any other value. onCreateViewHolder builds the holder for the mode,
 * and onBindViewHolder casts that holder back and fills it from the item at the position. One raw
 * list serves every mode, and setItems replaces it. Because nothing but mode picks the layout,
 * every element of the list must be of the model class that the mode expects.
 */
package app.listeners;

import com.renromex.obd2.R;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.diagnostics.LogEntry;
import app.ui.CardViewHolder;
import app.ui.EmptyViewHolder;
import app.ui.StatsViewHolder;
import car.diag.db.ParameterReading;
import car.diag.db.VehicleInfo;
import com.renromex.obd2.models.ComprehensiveDataItem;
import com.renromex.obd2.models.PIDData;
import com.renromex.obd2.models.SupportMessage;
import com.google.android.material.card.MaterialCardView;

import util.LogFormatter;
import text.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The viewType argument is never read, so one adapter shows exactly one row kind. An element of
 * the wrong class in items fails at the cast in onBindViewHolder, not when the list is set.
 */
public final class ObdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Selects which kind of list and row layout this adapter shows.
    public final int mode;
    /**
     * Raw list whose element class depends on mode: LogEntry for 0, PIDData for 1, SupportMessage
     * for 2, ComprehensiveDataItem for 3, VehicleInfo for 4 and ParameterReading otherwise. It
     * stays null after the one-argument constructor until setItems runs. It is public, so code
     * that assigns it directly must also tell the adapter the data changed.
     */
    public ArrayList items;

    @Override
    public final int getItemCount() {
        // Modes 0 to 2 call size() directly, so those modes need a non-null list before
        // RecyclerView asks for the count. The other modes report 0 for a null list, which is the
        // state the one-argument constructor leaves.
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                return this.items.size();
            case 3:
                ArrayList cardItems = this.items;
                return cardItems != null ? cardItems.size() : 0;
            case 4:
                ArrayList statItems = this.items;
                return statItems != null ? statItems.size() : 0;
            // Reached for every mode outside 0 to 4, including negative values, which matches the
            // default branches in the two other methods.
            default:
                ArrayList issueItems = this.items;
                return issueItems != null ? issueItems.size() : 0;
        }
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later edits to that list appear on
     * the next bind but are redrawn only after a notify call.
     */
    public ObdListAdapter(int mode, ArrayList items) {
        this.mode = mode;
        this.items = items;
    }

    /**
     * Swaps in a whole new list and redraws every visible row. notifyDataSetChanged gives no
     * per-row animations. A null list is accepted here and yields 0 rows for modes 3 and up.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Leaves items null, so setItems must follow. In modes 0 to 2, getItemCount throws until a
     * list is set.
     */
    public ObdListAdapter(int mode) {
        this.mode = mode;
    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder made for this mode and
     * casts the item at position to the mode's model class, then fills the views and returns.
     * RecyclerView keeps position below getItemCount.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // These three locals are used only by the default branch. They are declared here because
        // all switch cases share one scope.
        String severityIcon;
        String text;
        int issueType;
        switch (this.mode) {
            case 0:
                // Mode 0 rows are bare TextViews built in onCreateViewHolder, so itemView itself
                // is the text target.
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // A new SimpleDateFormat is made on each bind, in the device locale and with
                // 24-hour hours. For example, 3723000 ms shows as 01:02:03 when the zone is UTC. A
                // null or empty raw adds no suffix; a raw of OK appends " | Raw: OK".
                LogEntry entry = (LogEntry) this.items.get(position);
                // One monospace line per entry: time, category, action = value, then the raw reply if any.
                String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(entry.timestampMillis));
                ((TextView) holder.itemView).setText(time + " [" + entry.category + "] " + entry.action + " = " + entry.value
                        + (entry.raw == null || entry.raw.isEmpty() ? "" : " | Raw: " + entry.raw));
                return;
            case 1:
                // PIDData code, description and value go into the three text views, in the order
                // they were found in onCreateViewHolder.
                TextViewHolder holder2 = (TextViewHolder) viewHolder;
                ArrayList list2 = this.items;
                PIDData obdItem = (PIDData) list2.get(position);
                holder2.primaryText.setText(obdItem.code);
                holder2.secondaryText.setText(obdItem.description);
                holder2.tertiaryText.setText(obdItem.value);
                return;
            case 2:
                // The holder fields were wired in onCreateViewHolder: root to userBubble, icon to
                // adminBubble, titleText to userText, dateText to adminText, detailText to
                // userTime and valueText to adminTime.
                MessageViewHolder holder3 = (MessageViewHolder) viewHolder;
                ArrayList list3 = this.items;
                SupportMessage message = (SupportMessage) list3.get(position);
                // The row holds two alternative layouts, and only one is shown per message. Both
                // branches set both visibilities because a recycled
                // holder keeps whatever the previous message left.
                if (message.isFromAdmin()) {
                    holder3.root.setVisibility(View.GONE);
                    holder3.icon.setVisibility(View.VISIBLE);
                    // Admin messages write their text and time into the views under the admin
                    // bubble.
                    holder3.dateText.setText(message.message);
                    // A null time_str becomes an empty string, so a recycled row never keeps the
                    // time of the message it showed before.
                    String adminTime = message.time_str;
                    if (adminTime == null) {
                        adminTime = "";
                    }
                    holder3.valueText.setText(adminTime);
                    return;
                }
                // Non-admin messages take the other pair of views. The same null-to-empty rule
                // applies to their time.
                holder3.icon.setVisibility(View.GONE);
                holder3.root.setVisibility(View.VISIBLE);
                holder3.titleText.setText(message.message);
                String userTime = message.time_str;
                if (userTime == null) {
                    userTime = "";
                }
                holder3.detailText.setText(userTime);
                return;
            case 3:
                // CardViewHolder fields come from item_live_data_card. card is the
                // MaterialCardView whose background is animated below.
                CardViewHolder holder4 = (CardViewHolder) viewHolder;
                ArrayList list4 = this.items;
                ComprehensiveDataItem item = (ComprehensiveDataItem) list4.get(position);
                // PID code, name, value and unit each fill one line of the card, with the unit
                // going into statusText.
                holder4.titleText.setText(item.getPidCode());
                holder4.subtitleText.setText(item.getPidName());
                holder4.detailText.setText(item.getValue());
                holder4.statusText.setText(item.getUnit());
                // isUpdated marks an item whose value changed since it was last shown. The flag is
                // cleared right after the animation starts, so a later rebind of the same item,
                // for example while scrolling, does not flash it again.
                if (item.isUpdated()) {
                    // Briefly flash the card background when its value changed.
                    int color = Color.parseColor("#E3F2FD");
                    // ArgbEvaluator blends the three int keyframes channel by channel: from -1 to
                    // the parsed color and back to -1. The card therefore always ends on the -1
                    // color, whatever background it had before the flash.
                    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), -1, Integer.valueOf(color), -1);
                    // The whole out-and-back run takes 800 ms, so each half lasts about 400 ms
                    // under the default interpolator.
                    animator.setDuration(800L);
                    // Each animation frame writes the current blended int to the card that the
                    // lambda captured.
                    animator.addUpdateListener(animation -> holder4.card.setCardBackgroundColor((Integer) animation.getAnimatedValue()));
                    animator.start();
                    item.resetUpdateFlag();
                    return;
                }
                // Items not marked as updated leave the card background untouched.
                return;
            case 4:
                StatsViewHolder holder5 = (StatsViewHolder) viewHolder;
                ArrayList list5 = this.items;
                // VehicleInfo make and model fill the first two lines. The third line is built in
                // the steps below.
                VehicleInfo profile = (VehicleInfo) list5.get(position);
                holder5.labelText.setText(profile.make);
                holder5.valueText.setText(profile.model);
                // The base text is chosen in order: a non-empty vin, else engineVolume with one
                // decimal in the device locale, else N/A. For example, an engineVolume of 1.649
                // with no vin shows 1.6, or 1,6 in a locale that uses a comma for decimals.
                String vinDisplay = profile.vin;
                if (vinDisplay != null && !vinDisplay.isEmpty()) {
                    vinDisplay = profile.vin;
                } else {
                    Double d = profile.engineVolume;
                    if (d != null) {
                        vinDisplay = String.format(Locale.getDefault(), "%.1f", d);
                    } else {
                        vinDisplay = "N/A";
                    }
                }
                // A non-empty fuelType is added to whichever base was chosen, even N/A, through a
                // builder that startBuilder seeds from that base and a single space.
                String subLabel = profile.fuelType;
                if (subLabel != null && !subLabel.isEmpty()) {
                    vinDisplay = StringHelper.startBuilder(vinDisplay, " ").append(profile.fuelType).toString();
                }
                holder5.subText.setText(vinDisplay);
                return;
            default:
                // In this branch each ParameterReading field is read in its own way: unit as a
                // severity, name as an issue key, value as a reading to show, and precision as a
                // count of occurrences.
                EmptyViewHolder holder6 = (EmptyViewHolder) viewHolder;
                ArrayList list6 = this.items;
                ParameterReading item2 = (ParameterReading) list6.get(position);
                // CRITICAL and INFO each pick their own prefix. Any other unit, including null,
                // takes the third prefix. Calling equals on the literal keeps a null unit from
                // throwing.
                if ("CRITICAL".equals(item2.unit)) {
                    severityIcon = "\u200f\ud83d\udd34";
                } else if ("INFO".equals(item2.unit)) {
                    severityIcon = "\u200f\u2139\ufe0f";
                } else {
                    severityIcon = "\u200f\u26a0\ufe0f";
                }
                // Upper-casing lets a lower-case key such as high_rpm match HIGH_RPM. toUpperCase
                // follows the default locale.
                String key = item2.name;
                if (key != null) {
                    text = key.toUpperCase();
                } else {
                    // A null name becomes empty rather than null, because a switch on a null
                    // String throws. The empty key matches no case and falls through to -1.
                    text = "";
                }
                // Math.round returns a long, which is cast to int. So 97.6 becomes 98, 0.4 becomes
                // 0, and -12.5 becomes -12, since halves round toward positive infinity.
                int roundedValue = (int) Math.round(item2.value);
                // Starts true and is cleared further down when precision is 1 or less.
                boolean repeated = true;
                // The first switch maps the key to an index, and the second switch maps that index
                // to the row text. The index values do not follow the order of the keys, so a new
                // issue needs a case in both switches.
                switch (text) {
                    case "UNSTABLE_IDLE":
                        issueType = 3;
                        break;
                    case "SENSOR_READING_INVALID":
                        issueType = 10;
                        break;
                    case "HIGH_ENGINE_LOAD":
                        issueType = 1;
                        break;
                    case "HIGH_INTAKE_TEMP":
                        issueType = 0;
                        break;
                    case "FUEL_TRIM_DEVIATION":
                        issueType = 21;
                        break;
                    case "THERMOSTAT_ISSUE":
                        issueType = 14;
                        break;
                    case "LOAD_THROTTLE_MISMATCH":
                        issueType = 22;
                        break;
                    case "HIGH_COOLANT_TEMP":
                        issueType = 23;
                        break;
                    case "GEAR_RATIO_ABNORMAL":
                        issueType = 11;
                        break;
                    case "PERSISTENT_HIGH_LOAD":
                        issueType = 16;
                        break;
                    case "HIGH_FUEL_TRIM":
                        issueType = 13;
                        break;
                    case "RICH_CONDITION":
                        issueType = 20;
                        break;
                    case "HIGH_RPM_IDLE":
                        issueType = 6;
                        break;
                    case "HIGH_MAF_READING":
                        issueType = 12;
                        break;
                    case "RPM_SPEED_MISMATCH":
                        issueType = 17;
                        break;
                    case "OVERHEATING":
                        issueType = 4;
                        break;
                    case "HIGH_RPM":
                        issueType = 8;
                        break;
                    case "SLIPPING_CLUTCH":
                        issueType = 9;
                        break;
                    case "MULTIPLE_DTCS":
                        issueType = 2;
                        break;
                    case "SLOW_WARMUP":
                        issueType = 15;
                        break;
                    case "LEAN_CONDITION":
                        issueType = 7;
                        break;
                    case "LOW_FUEL_TRIM":
                        issueType = 19;
                        break;
                    case "LOW_MAF_READING":
                        issueType = 5;
                        break;
                    case "POWER_LOSS":
                        issueType = 18;
                        break;
                    // -1 stands for an empty or unknown key and leads to the generic default text
                    // in the next switch.
                    default:
                        issueType = -1;
                        break;
                }
                // Every branch passes severityIcon as the first piece of the text. Most branches
                // concat one fixed string; the rest combine the prefix, an optional reading and a
                // detail string through the helper classes.
                switch (issueType) {
                    case 0:
                        text = severityIcon.concat(" \u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0648\u0631\u0648\u062f\u06cc \u0645\u0648\u062a\u0648\u0631 \u0628\u0627\u0644\u0627\n\u0647\u0648\u0627\u06cc\u06cc \u06a9\u0647 \u0648\u0627\u0631\u062f \u0645\u0648\u062a\u0648\u0631 \u0645\u06cc\u200c\u0634\u0648\u062f \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u06af\u0631\u0645 \u0627\u0633\u062a.\n\u2190 \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627 \u0631\u0627 \u062a\u0639\u0648\u06cc\u0636 \u06a9\u0646\u06cc\u062f \u0648 \u0645\u0633\u06cc\u0631 \u0647\u0648\u0627\u0631\u0633\u0627\u0646\u06cc \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 1:
                        StringBuilder loadBuilder = StringHelper.startBuilder(severityIcon, " \u0641\u0634\u0627\u0631 \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0631\u0648\u06cc \u0645\u0648\u062a\u0648\u0631");
                        // Indices 1, 4, 8 and 23 add the reading only when it rounds above 0. A
                        // reading of 0.4 or -3 therefore shows only the title and detail text.
                        if (roundedValue > 0) {
                            // LogFormatter.wrapNumber receives the rounded reading together with a
                            // separator string and a unit string.
                            text = LogFormatter.wrapNumber(roundedValue, " \u2014 ", "\u066a \u0628\u0627\u0631");
                        } else {
                            text = "";
                        }
                        // appendTwo joins the builder, the possibly empty reading text and the
                        // fixed detail string into the final row text.
                        text = LogFormatter.appendTwo(loadBuilder, text, "\n\u0645\u0648\u062a\u0648\u0631 \u0645\u062f\u062a \u0637\u0648\u0644\u0627\u0646\u06cc \u0632\u06cc\u0631 \u0641\u0634\u0627\u0631 \u0632\u06cc\u0627\u062f \u06a9\u0627\u0631 \u06a9\u0631\u062f.\n\u2190 \u0627\u0632 \u062d\u0645\u0644 \u0628\u0627\u0631 \u0633\u0646\u06af\u06cc\u0646 \u0648 \u0634\u062a\u0627\u0628\u200c\u06af\u06cc\u0631\u06cc \u0634\u062f\u06cc\u062f \u067e\u0631\u0647\u06cc\u0632 \u06a9\u0646\u06cc\u062f. \u0631\u0648\u063a\u0646 \u0645\u0648\u062a\u0648\u0631 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 2:
                        text = severityIcon.concat(" \u0686\u0646\u062f \u06a9\u062f \u062e\u0637\u0627 \u0647\u0645\u0632\u0645\u0627\u0646 \u0641\u0639\u0627\u0644\n\u062f\u0631 \u0627\u06cc\u0646 \u0633\u0641\u0631 \u0686\u0646\u062f\u06cc\u0646 \u06a9\u062f \u062e\u0637\u0627\u06cc \u0645\u0648\u062a\u0648\u0631 \u0628\u0627 \u0647\u0645 \u062b\u0628\u062a \u0634\u062f\u0646\u062f.\n\u2190 \u062d\u062a\u0645\u0627\u064b \u0628\u0647 \u062a\u0639\u0645\u06cc\u0631\u06af\u0627\u0647 \u0645\u0631\u0627\u062c\u0639\u0647 \u06a9\u0646\u06cc\u062f. \u0628\u0631\u0627\u06cc \u0631\u0627\u0647\u0646\u0645\u0627\u06cc\u06cc \u062f\u0642\u06cc\u0642\u200c\u062a\u0631 \u0627\u0632 \u0639\u06cc\u0628 \u06cc\u0627\u0628 \u0647\u0648\u0634 \u0645\u0635\u0646\u0648\u0639\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 3:
                        text = severityIcon.concat(" \u062f\u0648\u0631 \u062e\u0644\u0627\u0635 \u0646\u0627\u067e\u0627\u06cc\u062f\u0627\u0631 \u2014 \u0646\u0648\u0633\u0627\u0646 \u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631\n\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 \u062f\u0631 \u062d\u0627\u0644\u062a \u062a\u0648\u0642\u0641 \u0646\u0648\u0633\u0627\u0646 \u0648 \u0628\u06cc\u200c\u062b\u0628\u0627\u062a\u06cc \u062f\u0627\u0634\u062a.\n\u2190 \u067e\u0644\u0627\u062a\u06cc\u0646\u200c\u0647\u0627\u060c \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627\u060c \u0633\u06cc\u0633\u062a\u0645 \u062c\u0631\u0642\u0647\u200c\u0632\u0646\u06cc \u0648 \u0633\u0648\u067e\u0627\u067e IAC \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 4:
                        StringBuilder tempBuilder = StringHelper.startBuilder(severityIcon, " \u062f\u0645\u0627\u06cc \u0645\u0648\u062a\u0648\u0631 \u062e\u0637\u0631\u0646\u0627\u06a9");
                        if (roundedValue > 0) {
                            // Same positive-only rule as index 1. This branch passes a different
                            // title and unit string.
                            text = LogFormatter.wrapNumber(roundedValue, " \u2014 ", "\u00b0C");
                        } else {
                            text = "";
                        }
                        text = LogFormatter.appendTwo(tempBuilder, text, "\n\u062f\u0645\u0627 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 (\u06f9\u06f5\u00b0C) \u0628\u0627\u0644\u0627\u062a\u0631 \u0631\u0641\u062a.\n\u2190 \u062e\u0648\u062f\u0631\u0648 \u0631\u0627 \u0645\u062a\u0648\u0642\u0641 \u06a9\u0646\u06cc\u062f. \u0631\u0627\u062f\u06cc\u0627\u062a\u0648\u0631\u060c \u0633\u0637\u062d \u0622\u0628 \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647\u060c \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a \u0648 \u067e\u0645\u067e \u0622\u0628 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 5:
                        text = severityIcon.concat(" \u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627\u06cc \u0648\u0631\u0648\u062f\u06cc \u06a9\u0645 \u2014 \u0633\u0646\u0633\u0648\u0631 MAF\n\u0633\u0646\u0633\u0648\u0631 \u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627 \u0645\u0642\u062f\u0627\u0631 \u06a9\u0645\u062a\u0631\u06cc \u0627\u0632 \u062d\u062f \u0646\u0631\u0645\u0627\u0644 \u0646\u0634\u0627\u0646 \u062f\u0627\u062f.\n\u2190 \u0633\u0646\u0633\u0648\u0631 MAF \u0631\u0627 \u062a\u0645\u06cc\u0632 \u06cc\u0627 \u062a\u0639\u0648\u06cc\u0636 \u06a9\u0646\u06cc\u062f. \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 6:
                        text = severityIcon.concat(" \u062f\u0648\u0631 \u062e\u0644\u0627\u0635 \u0628\u06cc\u0634\u062a\u0631 \u0627\u0632 \u062d\u062f \u0645\u0639\u0645\u0648\u0644\n\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 \u062f\u0631 \u062f\u0648\u0631 \u062e\u0644\u0627\u0635 (\u062a\u0648\u0642\u0641 \u0628\u0627 \u0645\u0648\u062a\u0648\u0631 \u0631\u0648\u0634\u0646) \u0628\u0627\u0644\u0627\u062a\u0631 \u0627\u0632 \u0646\u0631\u0645\u0627\u0644 \u0628\u0648\u062f.\n\u2190 \u062a\u0646\u0638\u06cc\u0645 \u062f\u0648\u0631 \u062e\u0644\u0627\u0635\u060c \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 \u0648 \u0633\u06cc\u0633\u062a\u0645 \u0628\u0631\u06af\u0634\u062a \u06af\u0627\u0632 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 7:
                        text = severityIcon.concat(" \u0633\u0648\u062e\u062a\u200c\u0631\u0633\u0627\u0646\u06cc \u0646\u0627\u06a9\u0627\u0641\u06cc \u2014 \u0645\u062e\u0644\u0648\u0637 \u0647\u0648\u0627-\u0633\u0648\u062e\u062a \u0631\u0642\u06cc\u0642\n\u0645\u0648\u062a\u0648\u0631 \u0633\u0648\u062e\u062a \u06a9\u0627\u0641\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f\u061b \u0647\u0648\u0627\u06cc \u0627\u0636\u0627\u0641\u0647 \u0648\u0627\u0631\u062f \u0645\u06cc\u200c\u0634\u0648\u062f.\n\u2190 \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627\u060c \u067e\u0645\u067e \u0628\u0646\u0632\u06cc\u0646\u060c \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u0648 \u0648\u0627\u0634\u0631 \u0633\u0631\u0633\u06cc\u0644\u0646\u062f\u0631 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 8:
                        StringBuilder rpmBuilder = StringHelper.startBuilder(severityIcon, " \u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632");
                        if (roundedValue > 0) {
                            // The RPM branch follows the same pattern. A rounded reading of 3500
                            // is passed to wrapNumber, while 0 leaves the reading out.
                            text = LogFormatter.wrapNumber(roundedValue, " \u2014 ", " \u062f\u0648\u0631/\u062f\u0642\u06cc\u0642\u0647");
                        } else {
                            text = "";
                        }
                        text = LogFormatter.appendTwo(rpmBuilder, text, "\n\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 \u0628\u0647 \u0633\u0637\u062d \u063a\u06cc\u0631\u0645\u062c\u0627\u0632 \u0631\u0633\u06cc\u062f.\n\u2190 \u0627\u0632 \u06af\u0627\u0632 \u062f\u0627\u062f\u0646 \u0646\u0627\u06af\u0647\u0627\u0646\u06cc \u062e\u0648\u062f\u062f\u0627\u0631\u06cc \u06a9\u0646\u06cc\u062f. \u0633\u06cc\u0633\u062a\u0645 \u06af\u0627\u0632 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 9:
                        text = severityIcon.concat(" \u0627\u062d\u062a\u0645\u0627\u0644 \u0644\u063a\u0632\u0634 \u06a9\u0644\u0627\u0686\n\u0639\u0644\u0627\u0626\u0645\u06cc \u0627\u0632 \u0644\u063a\u0632\u0634 \u06a9\u0644\u0627\u0686 \u062f\u0631 \u0627\u06cc\u0646 \u0633\u0641\u0631 \u0645\u0634\u0627\u0647\u062f\u0647 \u0634\u062f.\n\u2190 \u0635\u0641\u062d\u0647 \u06a9\u0644\u0627\u0686 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f\u061b \u0627\u062d\u062a\u0645\u0627\u0644 \u0641\u0631\u0633\u0648\u062f\u06af\u06cc \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f.");
                        break;
                    case 10:
                        text = severityIcon.concat(" \u062e\u0648\u0627\u0646\u0634 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u06cc\u06a9 \u06cc\u0627 \u0686\u0646\u062f \u0633\u0646\u0633\u0648\u0631\n\u06cc\u06a9 \u06cc\u0627 \u0686\u0646\u062f \u0633\u0646\u0633\u0648\u0631 \u062e\u0648\u062f\u0631\u0648 \u0645\u0642\u0627\u062f\u06cc\u0631 \u063a\u06cc\u0631\u0637\u0628\u06cc\u0639\u06cc \u06cc\u0627 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u06af\u0632\u0627\u0631\u0634 \u062f\u0627\u062f.\n\u2190 \u0633\u0646\u0633\u0648\u0631\u0647\u0627\u06cc \u0645\u0648\u062a\u0648\u0631 \u0648 \u0633\u06cc\u0645\u200c\u06a9\u0634\u06cc \u0622\u0646\u200c\u0647\u0627 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 11:
                        text = severityIcon.concat(" \u0646\u0633\u0628\u062a \u062f\u0646\u062f\u0647 \u063a\u06cc\u0631\u0639\u0627\u062f\u06cc\n\u0646\u0633\u0628\u062a \u062f\u0646\u062f\u0647\u200c\u0647\u0627\u06cc \u06af\u06cc\u0631\u0628\u06a9\u0633 \u062f\u0631 \u0628\u0631\u062e\u06cc \u0644\u062d\u0638\u0627\u062a \u0637\u0628\u06cc\u0639\u06cc \u0646\u0628\u0648\u062f.\n\u2190 \u06af\u06cc\u0631\u0628\u06a9\u0633 \u0648 \u0631\u0648\u063a\u0646 \u06af\u06cc\u0631\u0628\u06a9\u0633 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 12:
                        text = severityIcon.concat(" \u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627\u06cc \u0648\u0631\u0648\u062f\u06cc \u0628\u0627\u0644\u0627 \u2014 \u0633\u0646\u0633\u0648\u0631 MAF\n\u0633\u0646\u0633\u0648\u0631 \u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627 \u0645\u0642\u062f\u0627\u0631 \u063a\u06cc\u0631\u0639\u0627\u062f\u06cc \u0628\u0627\u0644\u0627\u06cc\u06cc \u062b\u0628\u062a \u06a9\u0631\u062f.\n\u2190 \u0633\u0646\u0633\u0648\u0631 MAF \u0648 \u0645\u0633\u06cc\u0631 \u0647\u0648\u0627\u0631\u0633\u0627\u0646\u06cc \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 13:
                        StringBuilder trimBuilder = StringHelper.startBuilder(severityIcon, " \u062a\u0646\u0638\u06cc\u0645 \u0633\u0648\u062e\u062a \u0645\u062b\u0628\u062a \u0628\u0627\u0644\u0627");
                        // Indices 13 and 19 test != 0 rather than > 0, so a negative reading is
                        // still shown. For example, a value of -12.5 rounds to -12 and is passed
                        // on, while 0 is left out.
                        if (roundedValue != 0) {
                            text = LogFormatter.wrapNumber(roundedValue, " (+", "\u066a)");
                        } else {
                            text = "";
                        }
                        text = LogFormatter.appendTwo(trimBuilder, text, "\n\u0645\u0648\u062a\u0648\u0631 \u062a\u0644\u0627\u0634 \u0645\u06cc\u200c\u06a9\u0646\u062f \u0645\u062e\u0644\u0648\u0637 \u0631\u0642\u06cc\u0642 \u0631\u0627 \u062c\u0628\u0631\u0627\u0646 \u06a9\u0646\u062f (\u062d\u062f \u0646\u0631\u0645\u0627\u0644: \u0632\u06cc\u0631 \u06f1\u06f5\u066a).\n\u2190 \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627\u060c \u0634\u06cc\u0644\u0646\u06af\u200c\u0647\u0627\u06cc \u0647\u0648\u0627\u060c \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627 \u0648 \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 14:
                        text = severityIcon.concat(" \u0627\u062d\u062a\u0645\u0627\u0644 \u0645\u0634\u06a9\u0644 \u062f\u0631 \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a\n\u0627\u0644\u06af\u0648\u06cc \u062f\u0645\u0627\u06cc \u0645\u0648\u062a\u0648\u0631 \u0646\u0634\u0627\u0646\u0647\u200c\u0647\u0627\u06cc\u06cc \u0627\u0632 \u062e\u0631\u0627\u0628\u06cc \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a \u062f\u0627\u0631\u062f.\n\u2190 \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0648 \u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u06cc\u0627\u0632 \u062a\u0639\u0648\u06cc\u0636 \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 15:
                        text = severityIcon.concat(" \u06af\u0631\u0645 \u0634\u062f\u0646 \u06a9\u0646\u062f \u0645\u0648\u062a\u0648\u0631\n\u0645\u0648\u062a\u0648\u0631 \u0628\u06cc\u0634 \u0627\u0632 \u06f1\u06f0 \u062f\u0642\u06cc\u0642\u0647 \u0637\u0648\u0644 \u06a9\u0634\u06cc\u062f \u062a\u0627 \u0628\u0647 \u062f\u0645\u0627\u06cc \u06a9\u0627\u0631 \u0628\u0631\u0633\u062f.\n\u2190 \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f\u061b \u0627\u062d\u062a\u0645\u0627\u0644 \u06af\u06cc\u0631 \u06a9\u0631\u062f\u0646 \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a \u062f\u0631 \u062d\u0627\u0644\u062a \u0628\u0627\u0632 \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f.");
                        break;
                    case 16:
                        text = severityIcon.concat(" \u0628\u0627\u0631 \u0645\u062f\u0627\u0648\u0645 \u0628\u0627\u0644\u0627 \u0631\u0648\u06cc \u0645\u0648\u062a\u0648\u0631\n\u0645\u0648\u062a\u0648\u0631 \u062f\u0631 \u0628\u06cc\u0634\u062a\u0631 \u0637\u0648\u0644 \u0633\u0641\u0631 \u062a\u062d\u062a \u0641\u0634\u0627\u0631 \u0632\u06cc\u0627\u062f \u0628\u0648\u062f.\n\u2190 \u0627\u0632 \u0631\u0627\u0646\u0646\u062f\u06af\u06cc \u0637\u0648\u0644\u0627\u0646\u06cc \u0628\u0627 \u0628\u0627\u0631 \u0633\u0646\u06af\u06cc\u0646 \u0628\u067e\u0631\u0647\u06cc\u0632\u06cc\u062f. \u0631\u0648\u063a\u0646 \u0645\u0648\u062a\u0648\u0631 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 17:
                        text = severityIcon.concat(" \u0646\u0627\u0647\u0645\u0627\u0647\u0646\u06af\u06cc \u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 \u0648 \u0633\u0631\u0639\u062a \u062e\u0648\u062f\u0631\u0648\n\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 \u0646\u0633\u0628\u062a \u0628\u0647 \u0633\u0631\u0639\u062a \u062d\u0631\u06a9\u062a \u063a\u06cc\u0631\u0639\u0627\u062f\u06cc \u0628\u0648\u062f.\n\u2190 \u06af\u06cc\u0631\u0628\u06a9\u0633\u060c \u06a9\u0644\u0627\u0686 \u0648 \u062f\u06cc\u0641\u0631\u0627\u0646\u0633\u06cc\u0644 \u0631\u0627 \u062a\u0648\u0633\u0637 \u0645\u06a9\u0627\u0646\u06cc\u06a9 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 18:
                        text = severityIcon.concat(" \u0627\u0641\u062a \u0642\u062f\u0631\u062a \u0645\u0648\u062a\u0648\u0631\n\u0628\u0627 \u0648\u062c\u0648\u062f \u06af\u0627\u0632 \u062f\u0627\u062f\u0646 \u06a9\u0627\u0641\u06cc\u060c \u0645\u0648\u062a\u0648\u0631 \u062a\u0648\u0627\u0646 \u06a9\u0627\u0641\u06cc \u062a\u0648\u0644\u06cc\u062f \u0646\u06a9\u0631\u062f.\n\u2190 \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627\u060c \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627\u060c \u0633\u0648\u067e\u0627\u067e\u200c\u0647\u0627 \u0648 \u0633\u0646\u0633\u0648\u0631\u0647\u0627\u06cc \u0645\u0648\u062a\u0648\u0631 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 19:
                        StringBuilder negativeTrimBuilder = StringHelper.startBuilder(severityIcon, " \u062a\u0646\u0638\u06cc\u0645 \u0633\u0648\u062e\u062a \u0645\u0646\u0641\u06cc");
                        if (roundedValue != 0) {
                            // Unlike index 13, this branch passes a prefix without a plus sign. A
                            // negative number therefore brings its own minus sign through
                            // wrapNumber.
                            text = LogFormatter.wrapNumber(roundedValue, " (", "\u066a)");
                        } else {
                            text = "";
                        }
                        text = LogFormatter.appendTwo(negativeTrimBuilder, text, "\n\u0645\u0648\u062a\u0648\u0631 \u062a\u0644\u0627\u0634 \u0645\u06cc\u200c\u06a9\u0646\u062f \u0645\u062e\u0644\u0648\u0637 \u063a\u0646\u06cc \u0631\u0627 \u062c\u0628\u0631\u0627\u0646 \u06a9\u0646\u062f.\n\u2190 \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627\u060c \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u0648 \u0633\u0646\u0633\u0648\u0631 \u062f\u0645\u0627\u06cc \u0622\u0628 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 20:
                        text = severityIcon.concat(" \u0645\u0635\u0631\u0641 \u0633\u0648\u062e\u062a \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u2014 \u0645\u062e\u0644\u0648\u0637 \u0647\u0648\u0627-\u0633\u0648\u062e\u062a \u063a\u0646\u06cc\n\u0633\u0648\u062e\u062a \u0628\u06cc\u0634 \u0627\u0632 \u0646\u06cc\u0627\u0632 \u0648\u0627\u0631\u062f \u0645\u0648\u062a\u0648\u0631 \u0645\u06cc\u200c\u0634\u0648\u062f.\n\u2190 \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627\u060c \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646\u060c \u0633\u0646\u0633\u0648\u0631 \u062f\u0645\u0627\u06cc \u0647\u0648\u0627 \u0648 \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 21:
                        text = severityIcon.concat(" \u0646\u0633\u0628\u062a \u0647\u0648\u0627-\u0633\u0648\u062e\u062a \u0646\u0627\u0645\u062a\u0639\u0627\u062f\u0644\n\u0645\u062e\u0644\u0648\u0637 \u0648\u0631\u0648\u062f\u06cc \u0645\u0648\u062a\u0648\u0631 \u0627\u0632 \u062d\u062f \u0646\u0631\u0645\u0627\u0644 \u062e\u0627\u0631\u062c \u0634\u062f\u0647 \u0627\u0633\u062a.\n\u2190 \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627\u060c \u0627\u0646\u0698\u06a9\u062a\u0648\u0631\u0647\u0627 \u0648 \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 22:
                        text = severityIcon.concat(" \u0646\u0627\u0647\u0645\u0627\u0647\u0646\u06af\u06cc \u06af\u0627\u0632 \u0648 \u0628\u0627\u0631 \u0645\u0648\u062a\u0648\u0631\n\u0645\u0648\u062a\u0648\u0631 \u0628\u0647 \u0627\u0646\u062f\u0627\u0632\u0647\u200c\u0627\u06cc \u06a9\u0647 \u06af\u0627\u0632 \u062f\u0627\u062f\u0647 \u0634\u062f\u060c \u062a\u0648\u0627\u0646 \u062a\u0648\u0644\u06cc\u062f \u0646\u06a9\u0631\u062f.\n\u2190 \u0641\u06cc\u0644\u062a\u0631 \u0647\u0648\u0627\u060c \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 (throttle body) \u0648 \u0633\u06cc\u0633\u062a\u0645 \u0647\u0648\u0627\u0631\u0633\u0627\u0646\u06cc \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    case 23:
                        StringBuilder coolantBuilder = StringHelper.startBuilder(severityIcon, " \u062f\u0645\u0627\u06cc \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647 \u0645\u0648\u062a\u0648\u0631 \u0628\u0627\u0644\u0627");
                        if (roundedValue > 0) {
                            // The coolant branch shows the reading only when it is positive, like
                            // index 4.
                            text = LogFormatter.wrapNumber(roundedValue, " \u2014 ", "\u00b0C");
                        } else {
                            text = "";
                        }
                        text = LogFormatter.appendTwo(coolantBuilder, text, "\n\u062f\u0645\u0627\u06cc \u0622\u0628 \u0645\u0648\u062a\u0648\u0631 \u0627\u0632 \u062d\u062f \u0645\u0639\u0645\u0648\u0644 \u0628\u06cc\u0634\u062a\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a.\n\u2190 \u0631\u0627\u062f\u06cc\u0627\u062a\u0648\u0631\u060c \u0633\u0637\u062d \u0622\u0628 \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647 \u0648 \u062a\u0631\u0645\u0648\u0633\u062a\u0627\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.");
                        break;
                    // Catches -1 and any other index that has no case of its own. It shows the
                    // generic message with no reading.
                    default:
                        text = severityIcon.concat(" \u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u062e\u0648\u062f\u0631\u0648 \u0634\u0646\u0627\u0633\u0627\u06cc\u06cc \u0634\u062f\n\u2190 \u0628\u0631\u0627\u06cc \u0628\u0631\u0631\u0633\u06cc \u062f\u0642\u06cc\u0642\u200c\u062a\u0631 \u0628\u0647 \u062a\u0639\u0645\u06cc\u0631\u06af\u0627\u0647 \u0645\u0631\u0627\u062c\u0639\u0647 \u06a9\u0646\u06cc\u062f.");
                        break;
                }
                // Only a precision above 1 adds the count suffix. With precision 3, the value 3 is
                // passed to appendNumber after a line break, while 1, 0 or a negative count add
                // nothing.
                if (item2.precision <= 1) {
                    repeated = false;
                }
                if (repeated) {
                    text = LogFormatter.appendNumber(StringHelper.startBuilder(text, "\n(\u062f\u0631 "), item2.precision, " \u0646\u0648\u0628\u062a \u062a\u0634\u062e\u06cc\u0635 \u062f\u0627\u062f\u0647 \u0634\u062f)");
                }
                // The default holder's itemView is the TextView built in onCreateViewHolder, so it
                // is cast back to set both the text and the color.
                View view = holder6.itemView;
                ((TextView) view).setText(text);
                int colorRes;
                // Only CRITICAL gets the critical color. INFO shares the warning color with every
                // other unit, even though the prefix has three choices.
                if ("CRITICAL".equals(item2.unit)) {
                    colorRes = R.color.severity_critical_text;
                } else {
                    colorRes = R.color.severity_warning_text;
                }
                ((TextView) view).setTextColor(view.getContext().getResources().getColor(colorRes));
                return;
        }
    }

    /**
     * viewType is ignored. The holder class depends only on mode, so it matches the casts in
     * onBindViewHolder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0:
                // Log rows are built in code with no layout file: full width and content height
                // (-1 and -2 are MATCH_PARENT and WRAP_CONTENT), padding in raw pixels, and 12sp
                // monospace text, so every character takes the same width.
                TextView itemView = new TextView(parent.getContext());
                itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                itemView.setPadding(16, 8, 16, 8);
                itemView.setTextSize(12.0f);
                itemView.setTypeface(Typeface.MONOSPACE);
                return new ItemViewHolder(itemView);
            case 1:
                // attachToRoot is false because RecyclerView adds the row view itself. Passing
                // parent still lets the layout's root params take effect.
                View pidView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pid, parent, false);
                // The three text views are looked up once here and kept on the holder, so binding
                // does no view lookups.
                TextViewHolder itemHolder = new TextViewHolder(pidView);
                itemHolder.primaryText = pidView.findViewById(R.id.rowPrimary);
                itemHolder.secondaryText = pidView.findViewById(R.id.rowSecondary);
                itemHolder.tertiaryText = pidView.findViewById(R.id.rowTertiary);
                return itemHolder;
            case 2:
                // Both the user and admin views live in this one layout. onBindViewHolder shows
                // one and hides the other per message.
                View messageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_message, parent, false);
                MessageViewHolder itemHolder2 = new MessageViewHolder(messageView);
                itemHolder2.root = messageView.findViewById(R.id.userBubble);
                itemHolder2.icon = messageView.findViewById(R.id.adminBubble);
                itemHolder2.titleText = messageView.findViewById(R.id.userText);
                itemHolder2.dateText = messageView.findViewById(R.id.adminText);
                itemHolder2.detailText = messageView.findViewById(R.id.userTime);
                itemHolder2.valueText = messageView.findViewById(R.id.adminTime);
                return itemHolder2;
            case 3:
                View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_data_card, parent, false);
                CardViewHolder itemHolder3 = new CardViewHolder(cardView);
                // rowCard is the card whose background the bind step animates. The other four ids
                // are the text targets.
                itemHolder3.card = cardView.findViewById(R.id.rowCard);
                itemHolder3.titleText = cardView.findViewById(R.id.rowPrimary);
                itemHolder3.subtitleText = cardView.findViewById(R.id.rowSubtitle);
                itemHolder3.detailText = cardView.findViewById(R.id.rowTertiary);
                itemHolder3.statusText = cardView.findViewById(R.id.rowStatus);
                return itemHolder3;
            case 4:
                View statsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_stat, parent, false);
                // Shares the rowPrimary, rowSubtitle and rowTertiary ids with the other layouts.
                // Here they hold make, model and the built third line.
                StatsViewHolder itemHolder4 = new StatsViewHolder(statsView);
                itemHolder4.labelText = statsView.findViewById(R.id.rowPrimary);
                itemHolder4.valueText = statsView.findViewById(R.id.rowSubtitle);
                itemHolder4.subText = statsView.findViewById(R.id.rowTertiary);
                return itemHolder4;
            default:
                // Issue rows are bare TextViews: padding in raw pixels, 13sp text, line spacing of
                // 4 px extra with a 1.2 multiplier, and a text direction fixed by the constant 4.
                // No typeface is set, unlike the log rows.
                TextView emptyTv = new TextView(parent.getContext());
                emptyTv.setPadding(24, 16, 24, 16);
                emptyTv.setTextSize(13.0f);
                emptyTv.setLineSpacing(4.0f, 1.2f);
                emptyTv.setTextDirection(4);
                // Full width and wrap-content height, the same layout params as the mode 0 rows.
                emptyTv.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                return new EmptyViewHolder(emptyTv);
        }
    }
}
