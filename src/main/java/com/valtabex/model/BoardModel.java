/*
 * Plain public-field holders with no logic. The types nest: ApiResult carries status, language and
 * announcement data. QueueLineList groups three QueueList arrays for each line. BoardDetail has
 * three separate banner URL strings plus a bannerList array.
 */
package com.valtabex.model;

public class BoardModel {
    public static class BoardDetail {
        public String board_name;
        public String board_picture_url;
        public int company_id;
        /**
         * Kept as a String here, while AnnounceDataList keeps its language id as an int.
         */
        public String language_id;
        public String board_location;
        public String board_banner1_url;
        public String board_banner2_url;
        public String board_banner3_url;
        public bannerList[] board_banner_list;
    }
    public static class ApiResult {
        public int result;
        public String result_desc;
        public String language_id;
        public String language2_id;
        public String[] announce_list;
        public int last_call_queue_line_id;
        public AnnounceDataList[] announce_data_list;
        public String[] announce_order_list;
        public String queue_allow_time;
        public int show_signage_flag;
    }
    public static class AnnounceDataList {
        public String text;
        /**
         * Starts at -1 instead of the int default 0, so it stays -1 unless something assigns it.
         */
        public int language_id = -1;
        public int type;
    }
    public static class QueueLineList {
        public int queue_line_id;
        public String queue_line_name;
        public int queue_line_type_no;
        public QueueList[] queue_call_list;
        public QueueList[] queue_latest_wait_list;
        public QueueList[] queue_oldest_wait_list;
        /**
         * The waiting total is held as a String, not a number.
         */
        public String num_total_wait_queues;
    }

    public static class QueueList {
        public String queue_number;
        public String full_name;
        public String picture_url;
        public int seat_count;
        public int queue_id = 0;
    }
    public static class bannerList {
        public String banner_url;
        public String banner_rank;
    }


}
