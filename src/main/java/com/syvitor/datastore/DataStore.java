/*
 * Keeps one DataStore per user id, plus one DAO object per data area that callers reach through
 * getters. getInstance builds a new store and fills every DAO through init when no store exists
 * yet or the requested user id differs from the current one; otherwise it returns the existing
 * store. The DAO references are static, so every DataStore object shares them: creating a store
 * for another user replaces them, and older store objects then return the new DAOs. clear drops
 * the current DAOs and runs init again to install fresh ones.
 */
package com.syvitor.datastore;

import com.syvitor.datastore.dao.AccountDao;
import com.syvitor.datastore.dao.ActivityDao;
import com.syvitor.datastore.dao.CalendarEventDao;
import com.syvitor.datastore.dao.ContactDao;
import com.syvitor.datastore.dao.CountryDao;
import com.syvitor.datastore.dao.CustomerCallbackDao;
import com.syvitor.datastore.dao.DivisionRegionDao;
import com.syvitor.datastore.dao.EventTypeDao;
import com.syvitor.datastore.dao.GpsPingDao;
import com.syvitor.datastore.dao.GroupDao;
import com.syvitor.datastore.dao.HelpDeskTicketDao;
import com.syvitor.datastore.dao.MetricsDao;
import com.syvitor.datastore.dao.OutOfOfficeEventTypeDao;
import com.syvitor.datastore.dao.PayRollDao;
import com.syvitor.datastore.dao.PermissionDao;
import com.syvitor.datastore.dao.PhotoLinkDao;
import com.syvitor.datastore.dao.SalesGoalTypeDao;
import com.syvitor.datastore.dao.SalesGoalsDao;
import com.syvitor.datastore.dao.ScheduledVisitDao;
import com.syvitor.datastore.dao.SignatureDao;
import com.syvitor.datastore.dao.StateDao;
import com.syvitor.datastore.dao.StoreDao;
import com.syvitor.datastore.dao.TaskDao;
import com.syvitor.datastore.dao.TimeZoneDao;
import com.syvitor.datastore.dao.TimerDao;
import com.syvitor.datastore.dao.UserDao;
import com.syvitor.datastore.dao.VisitCounterDao;
import com.syvitor.datastore.dao.VisitDao;

public class DataStore {

    /**
     * The single current store; it is replaced, not reused, when getInstance sees a different user
     * id.
     */
    private static DataStore instance = null;

    /**
     * User id this store was created for; getInstance compares it to decide whether to rebuild.
     */
    private int userId;


    /**
     * Static, so each run of init on any store replaces the objects that every store's getters
     * return.
     */
    private static GroupDao groupDao;
    private static StoreDao storeDao;
    private static EventTypeDao eventTypeDao;
    private static CountryDao countryDao;
    /**
     * These three fields are public as well as static, so other code can read or overwrite them
     * directly without going through a store.
     */
    public static DivisionRegionDao divisionRegionDao;
    public static VisitDao visitDao;
    private static StateDao stateDao;
    private static ScheduledVisitDao scheduledVisitDao;
    private static ContactDao contactDao;
    private static HelpDeskTicketDao helpDeskTicketDao;
    private static AccountDao accountDao;
    private static GpsPingDao gpsPingDao;
    private static MetricsDao metricsDao;
    private static VisitCounterDao visitCounterDao;
    private static SalesGoalTypeDao salesGoalTypeDao;
    private static TaskDao taskDao;
    private static UserDao userDao;
    private static PermissionDao permissionDao;
    private static SalesGoalsDao salesGoalsDao;
    private static SignatureDao signatureDao;
    private static PhotoLinkDao photoLinksDao;
    private static ActivityDao activityDao;
    private static OutOfOfficeEventTypeDao outOfOfficeEventTypeDao;
    private static CalendarEventDao calendarEventDao;
    private static PayRollDao payRollDao;
    private static TimerDao timerDao;
    public static CustomerCallbackDao customerCallbackDao;
    private static TimeZoneDao timeZoneDao;




    private DataStore(int userId) {
        super();
        this.userId = userId;

    }

    public static synchronized DataStore getInstance(int userId) {
        // The class lock makes this check and the replacement one step for concurrent callers.
        // Example: getInstance(5) twice returns the same store; getInstance(7) then builds a new
        // store and runs init, replacing every static DAO, and a later getInstance(5) builds yet
        // another store.
        if (instance == null || instance.userId != userId) {
            instance = new DataStore(userId);
            instance.init();
        }
        return instance;
    }

    /**
     * Creates a new object for every DAO field and discards the earlier ones. Getters would return
     * null before this runs, but getInstance runs it on every store it creates.
     */
    public void init() {
        groupDao = new GroupDao();
        storeDao = new StoreDao();
        eventTypeDao = new EventTypeDao();
        countryDao = new CountryDao();
        stateDao = new StateDao();
        contactDao = new ContactDao();
        helpDeskTicketDao = new HelpDeskTicketDao();
        accountDao = new AccountDao();
        gpsPingDao = new GpsPingDao();
        metricsDao = new MetricsDao();
        visitCounterDao = new VisitCounterDao();
        salesGoalTypeDao = new SalesGoalTypeDao();
        taskDao = new TaskDao();
        userDao = new UserDao();
        permissionDao = new PermissionDao();
        salesGoalsDao = new SalesGoalsDao();
        signatureDao = new SignatureDao();
        photoLinksDao = new PhotoLinkDao();
        activityDao = new ActivityDao();
        outOfOfficeEventTypeDao = new OutOfOfficeEventTypeDao();
        calendarEventDao = new CalendarEventDao();
        timeZoneDao = new TimeZoneDao();
        payRollDao = new PayRollDao();
        timerDao = new TimerDao();
        scheduledVisitDao = new ScheduledVisitDao();
        customerCallbackDao = new CustomerCallbackDao();
        divisionRegionDao = new DivisionRegionDao();
        visitDao = new VisitDao();

    }

    public void clear() {
        // Most fields are set to null, but timeZoneDao and scheduledVisitDao get their own clear
        // called on the current objects, which needs init to have run first. payRollDao and
        // timerDao are not nulled here, yet init still replaces them.
        groupDao = null;
        storeDao = null;
        eventTypeDao = null;
        countryDao = null;
        stateDao = null;
        contactDao = null;
        helpDeskTicketDao = null;
        accountDao = null;
        gpsPingDao = null;
        metricsDao = null;
        visitCounterDao = null;
        salesGoalTypeDao = null;
        taskDao = null;
        userDao = null;
        permissionDao = null;
        salesGoalsDao = null;
        signatureDao = null;
        photoLinksDao = null;
        activityDao = null;
        outOfOfficeEventTypeDao = null;
        calendarEventDao = null;
        timeZoneDao.clear();
        scheduledVisitDao.clear();
        customerCallbackDao =null;
        divisionRegionDao = null;
        visitDao = null;
        // Running init last means every getter returns a new, non-null DAO once clear returns.
        init();
    }


    /**
     * Each getter returns the current static DAO, so two calls can return different objects if
     * init runs in between.
     */
    public GroupDao getGroupDao() {
        return groupDao;
    }

    public StoreDao getStoreDao() {
        return storeDao;
    }

    public EventTypeDao getEventTypeDao() {
        return eventTypeDao;
    }

    public CountryDao getCountryDao() {
        return countryDao;
    }

    public TimeZoneDao getTimeZoneDao() {
        return timeZoneDao;
    }

    public StateDao getStateDao() {
        return stateDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public HelpDeskTicketDao getHelpDeskTicketDao() {
        return helpDeskTicketDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public GpsPingDao getGpsPingDao() {
        return gpsPingDao;
    }

    public MetricsDao getMetricsDao() {
        return metricsDao;
    }

    public VisitCounterDao getVisitCounterDao() {
        return visitCounterDao;
    }

    public SalesGoalTypeDao getSalesGoalTypeDao() {
        return salesGoalTypeDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public PermissionDao getPermissionDao() {
        return permissionDao;
    }

    public SalesGoalsDao getSalesGoalsDao() {
        return salesGoalsDao;
    }

    public SignatureDao getSignatureDao() {
        return signatureDao;
    }

    public PhotoLinkDao getPhotoLinksDao() {
        return photoLinksDao;
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public OutOfOfficeEventTypeDao getOutOfOfficeEventTypeDao() {
        return outOfOfficeEventTypeDao;
    }

    public CalendarEventDao getCalendarEventDao() {
        return calendarEventDao;
    }

    public PayRollDao getPayRollDao() {
        return payRollDao;
    }

    public TimerDao getTimerDao() {
        return timerDao;
    }

    public ScheduledVisitDao getScheduledVisitDao() {
        return scheduledVisitDao;
    }

    public CustomerCallbackDao getCustomerCallbackDao() {
        return customerCallbackDao;
    }

    public DivisionRegionDao getDivisionRegionDao() { return divisionRegionDao;}

    public VisitDao getVisitDao() {
        return visitDao;
    }
}
