package com.ixsarex.yuanke.net

/**
 * The app's reply envelope {code, msg, data}; CustomGetRequest/CustomPostRequest name it so replies
 * are parsed into it and only data is handed on.
 */
class ApiResult<T> : com.zhouyou.http.model.ApiResult<T>()
