/*
 * Holds five nullable text properties of one task, each defaulting to null, so TaskInfo() can be
 * built without arguments.
 */
package com.oblenix.utils.domain

data class TaskInfo (
    var createTime: String? = null,
    var taskFunction: String? = null,
    var taskPtid: String? = null,
    var taskType: String? = null,
    var taskid: String? = null
) {

    /**
     * Lists every property in declaration order, and unset ones print as null.
     */
    override fun toString(): String {
        return "TaskInfo(createTime=$createTime, taskFunction=$taskFunction, taskPtid=$taskPtid, taskType=$taskType, taskid=$taskid)"
    }


}
