/*
 * Stores commercial settings for a supplier organisation, such as permitted client count,
 * commissions, fee, payment period, currency and whether it is a prospect or a customer, and
 * writes itself through the current Hibernate session. update and insert each run in their own
 * transaction, which is rolled back and rethrown on a HibernateException. Period and UTFilter are
 * closed sets of MappedString values whose fromInt turns a stored integer back into one of their
 * constants, falling back to a fixed default for unknown numbers. Equality and hashing of the
 * entity use the identifier only.
 */
package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.util.MappedString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * ManagementData entity stores managment data for organisation
 */
public class ManagementData implements Serializable {

	
	public static final String SORT_BY_ID = "id";
	public static final String SORT_BY_NAME = "name";
	public static final String SORT_BY_CLIENTS = "clientCnt";
	public static final String SORT_BY_USERS = "userCount";
	public static final String SORT_BY_ADDRESS = "address";
	public static final String SORT_BY_PHONE = "phone";
	public static final String SORT_BY_GMT = "gmt";
	public static final String SORT_BY_USE_TYPE = "useType";
	public static final String SORT_BY_PAYMENT_PERIOD = "paymentPeriod";
    
	/**
	 * Integer codes stored for each payment period; Period pairs each with a display name, so
	 * adding a code here also needs a constant and a list entry there.
	 */
	public static final int PERIOD_NOT_SET = 0;
	public static final int PERIOD_MONTH = 30;
	public static final int PERIOD_QUATER = 90;
	public static final int PERIOD_YEAR = 256;
	public static final int PERIOD_OTHER = 999;
	
	/**
	 * Codes for the use type, wrapped by the two UTFilter constants.
	 */
	public static final int UT_PROSPECT = 10;
	public static final int UT_CUSTOMER = 20;
	
    /** identifier field */
    private Integer id;

    /** persistent field */
    private Integer permittedClientsQty;

    /** nullable persistent field */
    private Integer dealCommission;

    /** nullable persistent field */
    private Integer periodCommission;

    /** persistent field */
    private ManagementData.Period paymentPeriod;

    /** nullable persistent field */
    private String salesPerson;

    /** nullable persistent field */
    private Date customerDate;

    /** nullable persistent field */
    private String notes;

    /** nullable persistent field */
    private Integer feePerPeriod;

    /** persistent field */
    private String paymentPeriodEx;

    /** nullable persistent field */
    private String currency;
    
    private UTFilter useType;

    /** persistent field */
    private Organisation supplier;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPermittedClientsQty() {
        return this.permittedClientsQty;
    }

    public void setPermittedClientsQty(Integer permittedClientsQty) {
        this.permittedClientsQty = permittedClientsQty;
    }

    public Integer getDealCommission() {
        return this.dealCommission;
    }

    public void setDealCommission(Integer dealCommission) {
        this.dealCommission = dealCommission;
    }

    public Integer getPeriodCommission() {
        return this.periodCommission;
    }

    public void setPeriodCommission(Integer periodCommission) {
        this.periodCommission = periodCommission;
    }

    public ManagementData.Period getPaymentPeriod() {
        return this.paymentPeriod;
    }

    public void setPaymentPeriod(ManagementData.Period paymentPeriod) {
        this.paymentPeriod = paymentPeriod;
    }

    public String getSalesPerson() {
        return this.salesPerson;
    }

    public void setSalesPerson(String salesPerson) {
        this.salesPerson = salesPerson;
    }

    public Date getCustomerDate() {
        return this.customerDate;
    }

    public void setCustomerDate(Date customerDate) {
        this.customerDate = customerDate;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getFeePerPeriod() {
        return this.feePerPeriod;
    }

    public void setFeePerPeriod(Integer feePerPeriod) {
        this.feePerPeriod = feePerPeriod;
    }

    public String getPaymentPeriodEx() {
        return this.paymentPeriodEx;
    }

    public void setPaymentPeriodEx(String paymentPeriodEx) {
        this.paymentPeriodEx = paymentPeriodEx;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public ManagementData.UTFilter getUseType() {
		return useType;
	}

	public void setUseType(ManagementData.UTFilter useType) {
		this.useType = useType;
	}

	public Organisation getSupplier() {
        return this.supplier;
    }

    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }

    public String toString() {
        return new ToStringBuilder(this).append("id", getId()).toString();
    }

    public boolean equals(Object other) {
        if ( !(other instanceof ManagementData) ) return false;
        ManagementData castOther = (ManagementData) other;
        return new EqualsBuilder().append(this.getId(), castOther.getId())
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getId()).toHashCode();
    }
    
	/**
	 * Reattaches this object to the current session and commits at once; on a HibernateException
	 * the transaction, if one was begun, is rolled back and the same exception is rethrown to the
	 * caller.
	 */
	public void update() throws HibernateException {
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			s.update(this);
			tx.commit();
		} catch (HibernateException he) {
			// tx is still null when beginTransaction itself failed, so there is nothing to roll
			// back.
			if (tx != null) {
				tx.rollback();
			}
			throw he;
		}
	}
    
	/**
	 * Same transaction pattern as update, but uses save, so the object is stored as a new row.
	 */
	public void insert() throws HibernateException {
		Session s = HibernateUtil.currentSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			s.save(this);
			tx.commit();
		} catch (HibernateException he) {
			if (tx != null) {
				tx.rollback();
			}
			throw he;
		}
	}
    
	/**
	 * Sets useType to CUSTOMER, so an instance built with the no-argument constructor, as
	 * Hibernate does before filling fields, starts as a customer.
	 */
	private final void initDefaults(){
		useType = UTFilter.CUSTOMER;
	}

    public ManagementData(Integer permittedClientsQty, Integer dealCommission,
            Integer periodCommission, ManagementData.Period paymentPeriod, String salesPerson, Date customerDate,
            String notes, Integer feePerPeriod, String paymentPeriodEx,
            String currency, ManagementData.UTFilter useType) {
    	// The default is set first and then replaced by the useType argument below, so passing
    	// null here leaves useType null rather than CUSTOMER.
    	initDefaults();
        this.permittedClientsQty = permittedClientsQty;
        this.dealCommission = dealCommission;
        this.periodCommission = periodCommission;
        this.paymentPeriod = paymentPeriod;
        this.salesPerson = salesPerson;
        this.customerDate = customerDate;
        this.notes = notes;
        this.feePerPeriod = feePerPeriod;
        this.paymentPeriodEx = paymentPeriodEx;
        this.currency = currency;
        this.useType = useType;
    }

    /** default constructor */
    public ManagementData() {
    	initDefaults();
    }
    
    /**
     * Five fixed payment periods; the constructor is private, so no other Period instance can
     * exist and fromInt always hands back one of these constants.
     */
    public static class Period extends MappedString {

		public static final Period NOT_SET = new Period(PERIOD_NOT_SET, "None");
		public static final Period MONTH = new Period(PERIOD_MONTH, "Monthly");
		public static final Period QUATER = new Period(PERIOD_QUATER,
				"Quaterly");
		public static final Period YEAR = new Period(PERIOD_YEAR, "Annually");
		public static final Period OTHER = new Period(PERIOD_OTHER, "Other");

		/**
		 * Built in the static block after the five constants above, which are initialized first by
		 * textual order; the list keeps that display order and cannot be modified.
		 */
		public final static List ALL_FILTERS;
		static {
			List list = new ArrayList(5);
			list.add(NOT_SET);
			list.add(MONTH);
			list.add(QUATER);
			list.add(YEAR);
			list.add(OTHER);
			ALL_FILTERS = Collections.unmodifiableList(list);
		}

		/**
		 * Scans the five periods by id: fromInt(90) gives QUATER, while an unmapped value such as
		 * 45 falls back to NOT_SET rather than null.
		 */
		public static Period fromInt(int id) {
			for (Iterator it = ALL_FILTERS.iterator(); it.hasNext();) {
				Period f = (Period) it.next();
				if (f.getId() == id) {
					return f;
				}
			}
			return NOT_SET;
		}

		private Period(int id, String name) {
			super(id, name);
		}

    }
    
    /**
     * Use type of the organisation, either prospect or customer; the private constructor limits it
     * to the two constants.
     */
    public static class UTFilter extends MappedString {

		public static final UTFilter PROSPECT = new UTFilter(UT_PROSPECT, "Prospect");
		public static final UTFilter CUSTOMER = new UTFilter(UT_CUSTOMER, "Customer");
		public final static List ALL_FILTERS;
		static {
			List list = new ArrayList(2);
			list.add(PROSPECT);
			list.add(CUSTOMER);
			ALL_FILTERS = Collections.unmodifiableList(list);
		}
		
		/**
		 * Two filters are equal when their ids match, so a copy with the same code counts as the
		 * same type; anything that is not a UTFilter, including null, gives false.
		 */
		public boolean equals(Object obj){
			boolean result = false;
			if ((obj != null)&&(obj instanceof ManagementData.UTFilter)){
				ManagementData.UTFilter another = (ManagementData.UTFilter)obj;
				if (another.getId() == super.getId()){
					result = true;
				}
			}
			return result;
		}

		/**
		 * Unknown codes map to PROSPECT: fromInt(20) gives CUSTOMER, fromInt(0) gives PROSPECT,
		 * which differs from the CUSTOMER default set by initDefaults.
		 */
		public static UTFilter fromInt(int id) {
			for (Iterator it = ALL_FILTERS.iterator(); it.hasNext();) {
				UTFilter f = (UTFilter) it.next();
				if (f.getId() == id) {
					return f;
				}
			}
			return PROSPECT;
		}

		private UTFilter(int id, String name) {
			super(id, name);
		}

    }


}
