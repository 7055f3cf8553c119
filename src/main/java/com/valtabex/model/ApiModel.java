/*
 * Response wrappers that add either an array of queue lines or a single board detail to the shared
 * BoardModel.ApiResult fields.
 */
package com.valtabex.model;

public class ApiModel {
    public static class RequestQueueList extends BoardModel.ApiResult {
        public BoardModel.QueueLineList[] queue_line_list;
    }
    public static class RequestBoardDetail extends BoardModel.ApiResult {
        public BoardModel.BoardDetail board_data;
    }
}
