/*
 * Reads visit summary rows for the review screens. VisitDao runs SQL held in string resources, and
 * each entity returned exposes the row's columns through getters keyed by column name. The start,
 * end and order times are stored as strings in "yyyy-MM-dd HH:mm:ss SSS" form and are parsed again
 * on every call into the display format the caller asks for. The DAO's single-row lookups take the
 * first row of the result.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.DateTimeUtils;

import net.fentalio.vsfa.R;

/**
 * 回顾拜访详情
 */
public class VisitLastEntity extends BaseEntity {

	public String getCustomerInfoName() {
		return getValue("CustomerName");
	}

	public String getVisitTID() {
		return getValue("TID");
	}

	public String getVisitStatus() {
		return getValue("VisitStatus");
	}

	public String getStartDateTime() {
		return getValue("StartDateTime");
	}

	public String getEndDateTime() {
		return getValue("EndDateTime");
	}

	/**
	 * On a ParseException the stack trace is printed and date stays null, and that null is handed
	 * straight to getFormatedDateTime. getFormatedStartDateTime follows the same steps for
	 * StartDateTime.
	 */
	public String getFormatedEndDateTime(String format) {
		Date date = null;
		try {
			date = DateTimeUtils.parse(
					"yyyy-MM-dd HH:mm:ss SSS",
					getEndDateTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return DateTimeUtils.getFormatedDateTime(format, date);
	}

	public String getFormatedStartDateTime(String format) {
		Date date = null;
		try {
			date = DateTimeUtils.parse(
					"yyyy-MM-dd HH:mm:ss SSS",
					getStartDateTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return DateTimeUtils.getFormatedDateTime(format, date);
	}

	public String getLocation() {
		return getValue("Location");
	}

	public String getIsOutLine() {
		return getValue("IsOutLine");
	}

	public String getVisitTypeName() {
		return getValue("VisitTypeName");
	}

	public String getRemark() {
		return getValue("Remark");
	}

	/** The order time of the visit ("yyyy-MM-dd HH:mm:ss SSS") in the given format. */
	public String getFormatedOrderDateTime(String format) {
		// Unlike the start and end variants, a parse failure here returns null instead of passing
		// a null date to the formatter.
		try {
			return DateTimeUtils.getFormatedDateTime(format, DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss SSS", getValue("OrderDate")));
		} catch (ParseException e) {
			return null;
		}
	}

	public static class VisitDao extends BaseEntityDao<VisitLastEntity> {

		public VisitDao(Context context) {
			super(context);
		}

		/**
		 * The list query has no placeholders, so an empty String array is passed as its arguments.
		 */
		public List<VisitLastEntity> getVisitList() {
			return super.getListByArgs(R.string.sql_get_review_visit_list, new String[0]);
		}

		public VisitLastEntity getVisitDetail(String LastEntityTid) {
			// Takes the first row without a check, so the detail query must return at least one
			// row for this TID. An empty result throws IndexOutOfBoundsException from get(0).
			return super.getListByArgs(
					R.string.sql_get_review_visit_detail_byID,
					new String[] { LastEntityTid }).get(0);

		}

		/** The customer's last finished visit, or null when it has none. */
		public VisitLastEntity getLastVisitInfo(String customerID) {
			List<VisitLastEntity> list = super.getListByArgs(R.string.sql_get_last_visit_info_by_customer_id, new String[] { customerID });
			return list.isEmpty() ? null : list.get(0);
		}

		/** The customer's last order with its status name (the app's language, CN), or null when it has none. */
		public VisitLastEntity getLastVisitOrderInfo(String customerID) {
			List<VisitLastEntity> list = super.getListByArgs(R.string.sql_get_last_visit_order_info_by_customer_id, new String[] { customerID });
			return list.isEmpty() ? null : list.get(0);
		}
	}
    public String getOrderStatusValue() {
        return getValue("OrderStatusValue");
    }

    public String getTotalSum() {
        return getValue("TotalSum");
    }

    public String getVisitTypeID() {
        return getValue("VisitTypeID");
    }

}
