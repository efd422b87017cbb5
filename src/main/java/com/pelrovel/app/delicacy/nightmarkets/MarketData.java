/*
 * Holds one night market's listing data and derives two display values from raw input. The
 * constructor wraps the address and coordinates in a MarketLocation, and wraps the weekday flag
 * array in a MarketBusinessDay, which builds its label once at construction. Distance and rank
 * start at zero and change only when a caller invokes setDistance with the user's coordinates or
 * setRank. The list adapter hides the distance while it is still zero. Both nested types are inner
 * classes, so each instance belongs to its enclosing MarketData.
 */
package com.pelrovel.app.delicacy.nightmarkets;

import android.location.Location;

import java.math.BigDecimal;
import java.util.Calendar;

public class MarketData {
    private final int id, likeNum, commentNum;
    private final String name;
    private final MarketLocation location;
    private final MarketBusinessDay bd;
    /**
     * Popularity position shown by the list adapter as its No. text; it stays 0 until setRank is
     * called.
     */
    private int rank = 0;

    public MarketData(int id, String name, String addr, double lat, double lon, boolean[] businessDays, int likeNum, int commentNum) {
        this.id = id;
        this.name = name;
        this.location = new MarketLocation(addr, lat, lon);
        this.bd = new MarketBusinessDay(businessDays);
        this.likeNum = likeNum;
        this.commentNum = commentNum;
    }

    public int getMarketId() {
        return id;
    }

    public String getMarketName() {
        return name;
    }

    public int getMarketLikeNum() {
        return likeNum;
    }

    public int getMarketCommentNum() {
        return commentNum;
    }

    public MarketLocation getMarketLocation() {
        return location;
    }

    public MarketBusinessDay getMarketBussinessDay() {
        return bd;
    }

    public void setRank(int rank){
       this.rank = rank;
    }

    public int getRank(){
        return rank;
    }
    public class MarketLocation {
        private String addr;
        /**
         * Kilometres to the point last passed to setDistance, rounded up to one decimal. It stays
         * 0.0 until then, and the list adapter treats that as no distance.
         */
        private double distance = 0.0;
        private double lat, lon;

        public MarketLocation(String addr, double lat, double lon) {
            this.addr = addr;
            this.lat = lat;
            this.lon = lon;
        }

        public void setDistance(double lat, double lon) {
            distance = computingDistance(lat, lon);
        }

        public double getDistance() {
            return distance;
        }

        public String getAddress() {
            return addr;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        /**
         * Takes the platform's distance in metres from results[0], converts it to kilometres and
         * rounds up to one decimal with ROUND_CEILING. For example, 1234 m gives 1.234 km and then
         * 1.3 km. Because of the rounding up, any non-zero distance under 100 m shows as 0.1.
         */
        private double computingDistance(double lat, double lon) {
            float[] results = new float[3];
            Location.distanceBetween(this.lat, this.lon, lat, lon, results);
            double disKilometer = results[0] / 1000;
            return new BigDecimal(disKilometer).setScale(1, BigDecimal.ROUND_CEILING).doubleValue();
        }
    }

    public class MarketBusinessDay {
        /**
         * Index 0 is Monday and index 6 is Sunday, the order used by both the label switch and
         * isOpenToday. The caller's array is kept by reference, not copied.
         */
        private boolean[] bds;
        private String bdStr;

        public MarketBusinessDay(boolean[] bds) {
            this.bds = bds;
            this.bdStr = parseBusinessDayString(bds);
        }

        /**
         * Appends a weekday label with a trailing separator for each true flag, then strips the
         * last separator and appends the open suffix. For example, {T,F,T,F,F,F,F} gives the
         * Monday and Wednesday labels joined by one separator, then the suffix. If no flag is
         * false, including an empty array, the fixed every-day label replaces the list; if every
         * flag is false the result is an empty string.
         */
        private String parseBusinessDayString(boolean[] bds) {
            String parsing = "";
            boolean isEverdayOpen = true;
            for (int i = 0; i < bds.length; i++) {
                boolean isBusinessDay = bds[i];
                parsing += doParseBDStr(isBusinessDay, i);
                if (!isBusinessDay)
                    isEverdayOpen = false;
            }
            if (isEverdayOpen) {
                parsing = "每日營業";
            } else if (parsing.length() != 0) {
                parsing = parsing.substring(0, parsing.length() - 1) + "營業";
            }
            return parsing;
        }

        /**
         * Maps index 0 to 6 to a weekday label ending in the separator; a false flag or an index
         * outside 0 to 6 yields an empty string.
         */
        private String doParseBDStr(boolean isBusinessDay, int i) {
            String parsing = "";
            switch (i) {
                case 0:
                    parsing = isBusinessDay ? "週一、" : "";
                    break;
                case 1:
                    parsing = isBusinessDay ? "週二、" : "";
                    break;
                case 2:
                    parsing = isBusinessDay ? "週三、" : "";
                    break;
                case 3:
                    parsing = isBusinessDay ? "週四、" : "";
                    break;
                case 4:
                    parsing = isBusinessDay ? "週五、" : "";
                    break;
                case 5:
                    parsing = isBusinessDay ? "週六、" : "";
                    break;
                case 6:
                    parsing = isBusinessDay ? "週日、" : "";
                    break;
            }
            return parsing;

        }

        /**
         * Shifts the calendar weekday so Monday lands on 0 and Sunday, which comes out as -1,
         * lands on 6, matching the flag order. For example, Wednesday (4) gives index 2. A weekday
         * past the end of a short array counts as closed.
         */
        public boolean isOpenToday() {
            boolean isOpen = true;
            int index = getTodayOfWeek();
            index = index - 2;//Calendar dow from 1~7 , 1 is Sunday
            if (index < 0)//fix the index if it is sunday
                index = 6;
            if (index >= bds.length) {
                isOpen = false;
            } else if (!bds[index]) {
                isOpen = false;
            }
            return isOpen;
        }

        private int getTodayOfWeek() {
            // Calendar.getInstance uses the device's default time zone, so today follows the
            // phone's clock.
            Calendar calendar = Calendar.getInstance();
            int index = calendar.get(Calendar.DAY_OF_WEEK);
            return index;
        }

        public boolean[] getBusinessDayArray() {
            return bds;
        }


        public String getBusinessDayString() {
            return bdStr;
        }

    }

}
