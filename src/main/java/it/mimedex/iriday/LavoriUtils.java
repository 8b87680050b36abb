/*
 * Binds order, customer, time and article-image data onto list card views, and reads
 * quality-control, production and quiz data through SQL text sent to the app's content provider.
 * bindWorkRow lays out names through bindOrderNames and then shows or hides the start and end
 * rows. populateOrderRows fills one row per customer order, using formatOrderLabel and
 * formatParenthesizedOrderLabel for the coloured labels. setArticleImage chooses among the bitmap,
 * a placeholder and the not-available view, then hands the import status to setArticleImageStatus.
 * The query helpers splice ids and the locale straight into the SQL, and the two methods that open
 * cursors close them in finally blocks.
 */
package it.mimedex.iriday;

import unnamed.BitmapUtil;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArticleImage2;
import unnamed.EntityType;
import android.text.style.ForegroundColorSpan;
import unnamed.CustomerOrder;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import unnamed.LifecycleTrigger;
import unnamed.OrderNames;
import unnamed.OrderTextViews;
import unnamed.ProductionOrderBinder;
import unnamed.ValueEntry;
import unnamed.WorkRecord;

public abstract class LavoriUtils {

    /**
     * Starting import status in setArticleImage. Since 0 selects the placeholder branch and hides
     * the status icon, a null work or a missing ArticleImage2 ends up showing a placeholder
     * drawable.
     */
    public static final int DEFAULT_VALUE = 0;

    static {
        DebugLog.makeLogTag("LavoriStatics");
    }

    /**
     * Maps an import status to the small status icon: 2 and 3 show the to-be-downloaded drawable,
     * 4 the broken one, and 5 and 6 the to-be-uploaded one. Any other value, 0 included, clears
     * the drawable and sets GONE so the icon takes no layout space.
     */
    public static void setArticleImageStatus(ImageView articleImageStatus, int articleImageImportStatus) {
        switch (articleImageImportStatus) {
            case 2:
            case 3:
                articleImageStatus.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
                articleImageStatus.setVisibility(View.VISIBLE);
                break;
            case 4:
                articleImageStatus.setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
                articleImageStatus.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 6:
                articleImageStatus.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
                articleImageStatus.setVisibility(View.VISIBLE);
                break;
            default:
                articleImageStatus.setImageDrawable(null);
                articleImageStatus.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Uses the bitmap when the work is present and its ArticleImage2 carries one; otherwise the
     * import status decides between a placeholder inside the image view and the separate
     * not-available view. Example: workIsNull true leaves the status at 0, so the group drawable
     * is shown at wrap_content size and the status icon is hidden.
     */
    public static void setArticleImage(
            boolean workIsNull,
            ArticleImage2 articleImage2,
            ImageView articleImage,
            ImageView articleImageStatus,
            View articleImageNotAvailable,
            EntityType context) {
        Bitmap bitmap = null;
        int articleImageImportStatus = DEFAULT_VALUE;
        // With workIsNull set, the ArticleImage2 is ignored even when it holds a bitmap.
        if (!workIsNull && articleImage2 != null) {
            bitmap = articleImage2.bitmap;
            articleImageImportStatus = articleImage2.importStatus;
        }
        if (bitmap != null) {
            articleImageNotAvailable.setVisibility(View.GONE);
            articleImage.setVisibility(View.VISIBLE);
            articleImage.setImageBitmap(bitmap);
            // The detail screen and the card use different dimension pairs as the box the bitmap
            // is fitted into.
            if (context == EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL) {
                articleImage.setLayoutParams(
                        BitmapUtil.fitLayoutParams(bitmap,
                                R.dimen.article_stages_for_machine_detail_article_image_width,
                                R.dimen.article_stages_for_machine_detail_article_image_height));
            } else {
                articleImage.setLayoutParams(
                        BitmapUtil.fitLayoutParams(bitmap,
                                R.dimen.lavori_cardview_article_image_width,
                                R.dimen.lavori_cardview_article_image_height));
            }
        } else {
            // Status 0 (nothing known) and 4 (broken) keep the image view and draw a placeholder
            // in it. Any other status without a bitmap, such as 2 while a download is pending,
            // swaps in the not-available view instead.
            if (articleImageImportStatus == 0 || articleImageImportStatus == 4) {
                articleImageNotAvailable.setVisibility(View.GONE);
                articleImage.setVisibility(View.VISIBLE);
                // Resets the size, since a view bound earlier with a bitmap would otherwise keep
                // the fitted layout params set in the bitmap branch above.
                articleImage.setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The group drawable appears only when there is no work; a work without an image
                // gets the no-image drawable.
                articleImage.setImageResource(
                        workIsNull
                                ? R.drawable.ic_lavori_article_image_articlestage_group
                                : R.drawable.ic_lavori_article_no_image);
            } else {
                articleImage.setVisibility(View.GONE);
                articleImageNotAvailable.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every branch, so the status icon follows the same status that chose the image
        // above.
        setArticleImageStatus(articleImageStatus, articleImageImportStatus);
    }

    /**
     * Fills up to four views: the title, a bracketed number beside it, the subtitle, and a
     * bracketed number beside the subtitle; the order number goes to at most one of the two number
     * views. Example with canEditOrder, showCustomer and showOrderNumber all true, orderName "A",
     * customerOrderName "B" and orderNumber "7": the title is "A", titleNumberTV shows "(7)", the
     * subtitle is "B" and subtitleNumberTV is hidden. With canEditOrder false and the rest
     * unchanged, the title becomes "B", the subtitle "A", and "(7)" moves beside the subtitle.
     */
    public static void bindOrderNames(
            OrderNames orderNames,
            OrderTextViews orderTextViews,
            boolean canEditOrder,
            boolean showCustomer,
            boolean showOrderNumber) {
        String orderName = orderNames.getOrderName();
        String customerOrderName = orderNames.getCustomerOrderName();
        String orderNumber = orderNames.getOrderNumber();
        boolean showOrder = false;
        boolean showCustomerTitle = false;
        boolean showOrderNumberTitle = false;
        // The number is used only when enabled, non-empty and different from orderName, so an
        // order whose name already is its number is not repeated in brackets. It then goes beside
        // the title when editing, beside the subtitle when customers are shown, and nowhere
        // otherwise.
        if (showOrderNumber && !TextUtils.isEmpty(orderNumber) && !orderNumber.equals(orderName)) {
            if (canEditOrder) {
                showOrder = true;
            } else if (showCustomer) {
                showCustomerTitle = true;
            } else {
                showOrder = false;
                showCustomerTitle = false;
            }
        } else {
            showOrder = false;
            showCustomerTitle = false;
        }
        // Without edit rights, the customer order name, when present, replaces the order name as
        // the title.
        String orderTitle = (!canEditOrder && !TextUtils.isEmpty(customerOrderName))
                ? customerOrderName
                : orderName;
        orderTextViews.titleTV.setText(orderTitle);
        orderTextViews.titleTV.setVisibility(View.VISIBLE);
        if (showOrder) {
            String subtitle = new StringBuilder()
                    .append("(")
                    .append(orderNumber)
                    .append(")")
                    .toString();
            orderTextViews.titleNumberTV.setText(subtitle);
            orderTextViews.titleNumberTV.setVisibility(View.VISIBLE);
        } else {
            orderTextViews.titleNumberTV.setVisibility(View.GONE);
        }
        String customerName = null;
        // The subtitle takes whichever name the title did not use, and is hidden when that name is
        // empty or equal to the title; showOrderNumberTitle is the flag that governs subtitleTV
        // here.
        if (showCustomer) {
            if (canEditOrder) {
                customerName = customerOrderName;
            } else {
                customerName = orderName;
            }
            showOrderNumberTitle = !TextUtils.isEmpty(customerName) && !customerName.equals(orderTitle);
        }
        if (showOrderNumberTitle) {
            orderTextViews.subtitleTV.setText(customerName);
            orderTextViews.subtitleTV.setVisibility(View.VISIBLE);
        } else {
            orderTextViews.subtitleTV.setVisibility(View.GONE);
        }
        if (showCustomerTitle) {
            String subtitle = new StringBuilder()
                    .append("(")
                    .append(orderNumber)
                    .append(")")
                    .toString();
            orderTextViews.subtitleNumberTV.setText(subtitle);
            orderTextViews.subtitleNumberTV.setVisibility(View.VISIBLE);
        } else {
            orderTextViews.subtitleNumberTV.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when canEditOrder or showCustomer is set; otherwise no view is touched. Each
     * element of works is cast to CustomerOrder. The first element fills the two text views passed
     * in, and every further element gets a freshly inflated row appended to workTableLayout.
     */
    public static void populateOrderRows(
            boolean canEditOrder,
            boolean showCustomer,
            boolean showOrderNumber,
            ArrayList works,
            TextView orderFirstTV,
            TextView orderSecondTV,
            TextView orderTitleTV,
            LinearLayout workTableLayout,
            LayoutInflater layoutInflater) {
        // The plural form follows works.size(), so a single element picks the singular form of the
        // chosen plurals resource; title stays null only in the case that the following if skips.
        String title = canEditOrder
                ? MyApplication.appContext.getResources()
                .getQuantityText(R.plurals.ordini, works.size())
                .toString()
                : showCustomer
                ? MyApplication.appContext.getResources()
                .getQuantityText(R.plurals.clienti, works.size())
                .toString()
                : null;
        if (canEditOrder || showCustomer) {
            orderTitleTV.setText(title);
            // The first row is part of the layout; extra rows are inflated for each further order
            if (workTableLayout.getChildCount() > 1) {
                // Drops rows inflated by an earlier call, so binding the same layout again does
                // not stack duplicate rows.
                workTableLayout.removeViews(1, workTableLayout.getChildCount() - 1);
            }
            // An empty list sets only the title and leaves the first row's text as it was.
            for (int i = 0; i < works.size(); i++) {
                CustomerOrder customerOrder = (CustomerOrder) works.get(i);
                TextView first;
                TextView second;
                if (i == 0) {
                    first = orderFirstTV;
                    second = orderSecondTV;
                } else {
                    // Inflated with attachToRoot false so the call returns the row itself, which
                    // is then added explicitly.
                    LinearLayout rowLayout = (LinearLayout) layoutInflater.inflate(
                            R.layout.fragment_lavori_row_single_customer_order_layout,
                            workTableLayout,
                            false);
                    first = (TextView) rowLayout.findViewById(R.id.orderFirstTV);
                    second = (TextView) rowLayout.findViewById(R.id.orderSecondTV);
                    workTableLayout.addView(rowLayout);
                }
                // When editing with customers shown, the row shows the code plus "(name)" with the
                // contact's coloured dot; editing alone shows only the code; customers alone show
                // the coloured name in the first view. The second view is hidden in the last two
                // cases.
                if (canEditOrder) {
                    if (showCustomer) {
                        first.setText(customerOrder.code);
                        // The contact colour goes into the parameter named orderOrdinalNumber and
                        // is used there as a colour int.
                        second.setText(formatParenthesizedOrderLabel(
                                customerOrder.contact.color,
                                customerOrder.contact.name,
                                showOrderNumber));
                    } else {
                        first.setText(customerOrder.code);
                        second.setVisibility(View.GONE);
                    }
                } else {
                    first.setText(formatOrderLabel(
                            customerOrder.contact.color,
                            customerOrder.contact.name,
                            showOrderNumber));
                    second.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * workRecord and productionOrderBinder are handed to bindOrderNames as its OrderNames and
     * OrderTextViews, so the names are laid out first. Each time row is then shown only when its
     * flag is set and its timestamp is non-null.
     */
    public static void bindWorkRow(
            WorkRecord workRecord,
            ProductionOrderBinder productionOrderBinder,
            boolean canEditOrder,
            boolean showCustomer,
            boolean showOrderNumber,
            boolean showStartTime,
            boolean showEndTime) {
        bindOrderNames(workRecord, productionOrderBinder, canEditOrder, showCustomer, showOrderNumber);
        View startRow = productionOrderBinder.startRow;
        View endRow = productionOrderBinder.endRow;
        if (showStartTime && workRecord.plannedStart != null) {
            productionOrderBinder.startTimeTV.setText(
                    DateTimeFormatUtil.formatRelativeDate(3, workRecord.plannedStart.longValue()));
            startRow.setVisibility(View.VISIBLE);
        } else {
            startRow.setVisibility(View.GONE);
        }
        if (showEndTime && workRecord.minPlannedEnd != null) {
            productionOrderBinder.endTimeTV.setText(
                    DateTimeFormatUtil.formatRelativeDate(3, workRecord.minPlannedEnd.longValue()));
            endRow.setVisibility(View.VISIBLE);
        } else {
            endRow.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a WHERE clause, with the ids spliced in as text, for enabled, non-deleted quality
     * controls linked to the stage whose non-deleted group the user belongs to. The yes/no answer
     * comes from DbUtils.queryBooleanFlag on the QUALITY_CONTROLS_EXISTS URI.
     */
    public static boolean hasQualityControls(ContentResolver contentResolver, int userId, int articleStageId) {
        String where =
                "tQualityControlsForArticleStages.ArticleStageId = "
                        + articleStageId
                        + " AND tQualityControlsForArticleStages.Enabled = 1 AND tQualityControlGroupsForUsers.UserId = "
                        + userId
                        + " AND tQualityControlGroups.Deleted = 0 AND tQualityControls.Deleted = 0";
        return DbUtils.queryBooleanFlag(contentResolver, IridayProvider.UriTarget.QUALITY_CONTROLS_EXISTS.getUri(), where);
    }

    /**
     * Reads the produced quantity for one article as a long and converts it with
     * DbUtils.toDecimal. Any exception is logged through ErrorLogger and turned into zero, so a
     * caller sees a failed read the same as nothing produced.
     */
    public static BigDecimal getArticleProducedQuantity(ContentResolver resolver, int articleId) {
        try {
            return DbUtils.toDecimal(
                    DbUtils.queryLong(
                            resolver,
                            IridayProvider.UriTarget.ARTICLE_PRODUCED_QUANTITIES.getUri(),
                            "ArticleProducedQuantity",
                            "ArticleId = " + articleId,
                            false));
        } catch (Exception e) {
            ErrorLogger.saveException(e, true);
            return BigDecimal.ZERO;
        }
    }

    /**
     * Returns the name unchanged, possibly null or empty, unless the flag is on, a colour (the
     * contact's) is given and the name is non-empty. In that case the name gets a leading dot of
     * that colour.
     */
    public static CharSequence formatOrderLabel(Integer orderOrdinalNumber, String orderName, boolean showOrderNumber) {
        if (!showOrderNumber || orderOrdinalNumber == null || TextUtils.isEmpty(orderName)) {
            return orderName;
        }
        // Coloured dot in front of the name
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("\u25cf");
        // The span covers only index 0 to 1, which is the dot; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // colour from spreading onto the name appended after it.
        builder.setSpan(
                new ForegroundColorSpan(orderOrdinalNumber),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(orderName);
        return builder;
    }

    /**
     * Example: a colour and name "Name" give "(●Name)" with only the dot coloured. With the flag
     * off the result is "(Name)".
     */
    public static SpannableStringBuilder formatParenthesizedOrderLabel(Integer orderOrdinalNumber, String orderName, boolean showOrderNumber) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("(");
        // Appending a Spanned keeps its spans, shifted past the "(", so the dot stays coloured,
        // now at index 1.
        builder.append(formatOrderLabel(orderOrdinalNumber, orderName, showOrderNumber));
        builder.append(")");
        return builder;
    }

    /**
     * Returns the quality groups that are required to complete the stage and whose latest result
     * for that stage did not pass. The inner DISTINCT query collects groups with at least one
     * enabled, non-deleted control on the stage. The outer WHERE on _lr drops groups with no
     * result row, so a group that was never checked is not listed. Each ValueEntry carries the
     * group _id in count and the description in name.
     */
    public static ArrayList getQualityGroupsWithFailures(ContentResolver contentResolver, int articleStageId) {
        ArrayList qualityGroups = new ArrayList();
        // Locale.toString gives forms like "it_IT". When a group has no description stored under
        // exactly that string, the LEFT JOIN leaves name null.
        String locale = Locale.getDefault().toString();
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder
                .append(" SELECT")
                .append(" _gr._id ")
                .append(",_de.Description")
                .append(" FROM ")
                .append("(")
                .append(" SELECT DISTINCT _gr._id")
                .append(" FROM tQualityControlsForArticleStages _qcas")
                .append(" JOIN tQualityControls _qc ON _qcas.QualityControlId = _qc._id")
                .append(" JOIN tQualityControlGroups _gr ON _qc.QualityControlGroupId = _gr._id")
                .append(" WHERE _qcas.ArticleStageId = ")
                .append(articleStageId)
                .append(" AND _qcas.Enabled = 1")
                .append(" AND _gr.Deleted = 0")
                .append(" AND _gr.IsValidityRequiredForArticleStageCompletion = 1")
                .append(" AND _qc.Deleted = 0")
                .append(") _gr")
                .append(" LEFT JOIN vLastQualityGroupLastResults _lr")
                .append(" ON _gr._id = _lr.QualityControlGroupId")
                .append(" LEFT JOIN tQualityControlGroupDescriptions _de")
                .append(" ON _gr._id = _de._id")
                .append(" AND _de.Locale = '")
                .append(locale)
                .append("'")
                .append(" WHERE _lr.ArticleStageId = ")
                .append(articleStageId)
                .append(" AND _lr.IsPassed = 0");
        String query = queryBuilder.toString();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            // A null cursor yields an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ValueEntry qualityGroup = new ValueEntry();
                    qualityGroup.count = cursor.getInt(cursor.getColumnIndex("_id"));
                    qualityGroup.name = cursor.getString(cursor.getColumnIndex("Description"));
                    qualityGroups.add(qualityGroup);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return qualityGroups;
    }

    /**
     * Returns the id of a quiz that the user must take in this role on activity start, or null if
     * there is none. A pending assignment wins; failing that, the first periodic quiz that is due
     * by date is returned.
     */
    public static Integer getRequiredQuizId(ContentResolver contentResolver, int userId, int roleId) {
        Cursor cursor = null;
        Integer quizId = null;
        try {
            // A quiz already assigned and not yet completed takes precedence
            String query = "SELECT "
                    + " _qu._id"
                    + " FROM tUserQuizzes _uq"
                    + " JOIN tQuizzes _qu ON _uq.QuizId = _qu._id"
                    + " WHERE _qu.QuizStartTypologyId = "
                    + LifecycleTrigger.ON_ACTIVITY_START.getId()
                    + " AND _uq.UserId = "
                    + userId
                    + " AND _uq.RoleId = "
                    + roleId
                    + " AND _uq.CompletedTimestamp IS NULL"
                    + " LIMIT 1";
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            if (cursor != null && cursor.moveToNext()) {
                quizId = cursor.getInt(0);
            }
            // Returning here still runs finally, which closes the first cursor.
            if (quizId != null) {
                return quizId;
            }
            // The first cursor is closed and cleared before the second query, so it is neither
            // leaked nor closed a second time by finally.
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
            // Otherwise look for a periodic quiz whose period has elapsed since the last completion
            query = "SELECT "
                    + " _qu._id"
                    + ", _qu.PeriodId"
                    + ", _qu.PeriodNumber"
                    + ", _la.LastCompletionTimestamp"
                    + " FROM tQuizzes _qu"
                    + " LEFT JOIN ("
                    + " SELECT QuizId"
                    + ", MAX(CompletedTimestamp) AS LastCompletionTimestamp"
                    + " FROM "
                    + " ("
                    + " SELECT QuizId, CompletedTimestamp"
                    + " FROM tUserQuizzes"
                    + " WHERE UserId = "
                    + userId
                    + " AND RoleId = "
                    + roleId
                    + " AND CompletedTimestamp IS NOT NULL "
                    + " UNION "
                    + " SELECT QuizId, LastCompletionTimestamp"
                    + " FROM tQuizLastCompletionDenorms"
                    + " WHERE UserId = "
                    + userId
                    + " AND RoleId = "
                    + roleId
                    + " ) _un"
                    + " GROUP BY QuizId) _la ON _qu._id = _la.QuizId"
                    + " WHERE _qu.QuizStartTypologyId = " + LifecycleTrigger.ON_ACTIVITY_START.getId()
                    + " AND _qu.QuestionsNumber > 0"
                    + " AND _qu.PeriodId IS NOT NULL"
                    + " AND _qu.PeriodNumber > 0"
                    + " AND EXISTS ("
                    + " SELECT *"
                    + " FROM tQuizQuestions _qq"
                    + " JOIN tQuizQuestionAnswers _qa ON _qq._id = _qa.QuizQuestionId"
                    + " JOIN tQuizTopicRoles _tr ON _qq.QuizTopicId = _tr.QuizTopicId "
                    + " WHERE _tr.RoleId = "
                    + roleId
                    + " )";
            // The latest completion per quiz is the MAX over this user's completed tUserQuizzes
            // rows and the tQuizLastCompletionDenorms rows, merged by UNION. A quiz qualifies only
            // if it has questions, a period and a positive period count, and only if some question
            // with an answer belongs to a topic linked to the role.
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            if (cursor != null) {
                // "Today" uses the device's default zone, the same zone used below to turn
                // completion timestamps into dates.
                LocalDate now = LocalDate.now();
                // Rows come in no set order, as the query has no ORDER BY, and the first due row
                // ends the loop.
                while (cursor.moveToNext()) {
                    int quizId2 = cursor.getInt(cursor.getColumnIndex("_id"));
                    int periodId = cursor.getInt(cursor.getColumnIndex("PeriodId"));
                    PeriodType periodType = PeriodType.getEnum(periodId);
                    // A period id that PeriodType does not know is logged and skipped rather than
                    // ending the search.
                    if (periodType == null) {
                        ErrorLogger.logError("Dati incoerenti", "QuizId " + quizId2 + " - PeriodId " + periodId + " non gestito", "MenuLavoroDialogFragment.PopolaComandiMenuTask", "getRequiredQuizId");
                        continue;
                    }
                    // A quiz that was never completed is due at once.
                    if (cursor.isNull(cursor.getColumnIndex("LastCompletionTimestamp"))) {
                        quizId = quizId2;
                        break;
                    }
                    long lastCompletionTimestamp = cursor.getLong(cursor.getColumnIndex("LastCompletionTimestamp"));
                    int periodNumber = cursor.getInt(cursor.getColumnIndex("PeriodNumber"));
                    // The completion millis become a calendar date in the default zone, dropping
                    // the time of day. Example: with a chronoUnit of DAYS and a PeriodNumber of 7,
                    // a quiz completed on day D is due from day D+7 onward, since isAfter is false
                    // on that day itself.
                    LocalDate completionDate = Instant.ofEpochMilli(lastCompletionTimestamp)
                            .atZone(ZoneId.systemDefault())
                            .toLocalDate();
                    LocalDate nextDate = completionDate.plus(periodNumber, periodType.chronoUnit);
                    if (!nextDate.isAfter(now)) {
                        quizId = quizId2;
                        break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return quizId;
    }

    /**
     * Null or empty input gives null without logging. Text that Color.parseColor rejects is logged
     * and also gives null, so callers cannot tell the two cases apart from the result.
     */
    public static Integer parseColorOrNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (Exception e) {
            ErrorLogger.saveException(e, true);
            return null;
        }
    }

}
