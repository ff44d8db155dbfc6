package cn.com.elrotor.cs.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Computes time boundaries once at construction, for grouping check-ins by age; they do not move
 * as time passes, so make a new instance to refresh them.
 */
public class CheckinTimestampSort {
    private static final String TAG = "CheckinTimestampSort";
    private static final boolean DEBUG = false;
    
    private static final int IDX_JUSTNOW = 0;    
    private static final int IDX_RECENT = 1;
    private static final int IDX_TODAY = 2;
    private static final int IDX_YESTERDAY = 3;
    private static final int IDX_LASTMONTH = 4;
    
    private Date[] mBoundaries;
    
   
    public CheckinTimestampSort()
    {
        mBoundaries = getDateObjects();
    }
    
    
    public Date getBoundaryJustnow()
    {
        return mBoundaries[IDX_JUSTNOW];
    }
    
    public Date getBoundaryRecent()
    {
        return mBoundaries[IDX_RECENT];
    }

    public Date getBoundaryToday()
    {
        return mBoundaries[IDX_TODAY];
    }

    public Date getBoundaryYesterday()
    {
        return mBoundaries[IDX_YESTERDAY];
    }

    public Date getBoundaryLastmonth()
    {
        return mBoundaries[IDX_LASTMONTH];
    }
 

    /**
     * The steps build on each other: recent is 3 minutes plus 3 hours before now, today starts
     * again from now, and yesterday and last month are taken from the cleared today value.
     * Reordering them changes every later result.
     */
    private static Date[] getDateObjects()
    {  
        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(now);

        // justnow-3mins
        c.add(Calendar.MINUTE, -3);        
        Date justnow = c.getTime();

        // recent-3hrs
        c.add(Calendar.HOUR, -3);        
        Date recent = c.getTime();

        // today-00:00
        c.setTime(now);
        c.set(Calendar.HOUR_OF_DAY, 0);    
        c.clear(Calendar.MINUTE);  
        c.clear(Calendar.SECOND); 
        Date today = c.getTime();

        // yesterday-00:00
        c.add(Calendar.DATE, -1);     
        Date yesterday = c.getTime();

        // lastmonth-00:00
        c.clear(Calendar.DATE);       
        c.add(Calendar.MONTH, -1);        
        Date lastmon = c.getTime();

        return new Date[] { justnow, recent, today, yesterday, lastmon };
    }
}
