/**
 * Wraps a duration in milliseconds and renders it as zero-padded clock text, either with or
 * without seconds; setTime lets one instance be reused for another duration.
 */
public class TimeValue {
    private long value;

    public TimeValue(long value) {
        this.value=value;
    }
    
    public String formatHMS() {
        long seconds;
        int minutes=0;
        int secs=0;
        int hours=0;
        int newMins=0;
        String hoursString=null;
        String minutesString=null;
        String secondsString=null;
    
        // Truncates to whole seconds, then splits: 3,723,000 ms is 3723 s, giving 62 minutes and 3
        // seconds, then 1 hour and 2 minutes, so the result is 01:02:03.
        seconds=value/1000;
        minutes=(int)(seconds/60);
        secs=(int)(seconds%60);
        hours=minutes/60;
        newMins=minutes%60;
    
        hoursString=(new Integer(hours)).toString();
        // Pads only one-digit parts to two digits; hours of 100 or more print in full.
        if (hoursString.length()==1) 
        hoursString="0".concat(hoursString);
        hoursString=hoursString.concat(":");
        minutesString=(new Integer(newMins)).toString();
        if (minutesString.length()==1)
        minutesString="0".concat(minutesString);
        hoursString=hoursString.concat(minutesString).concat(":");
    secondsString=(new Integer(secs)).toString();
    if (secondsString.length()==1)
        secondsString="0".concat(secondsString);
    hoursString=hoursString.concat(secondsString);
    return hoursString;
    }

    public String formatHM() {
        int totalminutes;
        int hours;
        int minutes;
        String hoursString=null;
        String minutesString=null;
    
        // Seconds are discarded: 5,459,000 ms is 90 whole minutes, which prints as 01:30.
        totalminutes=(int)((value/1000)/60);
        hours=totalminutes/60;
        minutes=totalminutes%60;
    
        hoursString=(new Integer(hours)).toString();
        if (hoursString.length()==1)
            hoursString="0".concat(hoursString);
        hoursString=hoursString.concat(":");
        minutesString=(new Integer(minutes)).toString();
        if (minutesString.length()==1)
        minutesString="0".concat(minutesString);
        hoursString=hoursString.concat(minutesString);
        return hoursString;
    }

    public void setTime(long v) {
        value=v;
    }

}
