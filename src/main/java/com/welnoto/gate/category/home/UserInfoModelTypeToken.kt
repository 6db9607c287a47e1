package com.welnoto.gate.category.home

import com.google.gson.reflect.TypeToken
import com.welnoto.gate.model.UserInfoModel

/**
 * Gson 解析 UserInfoModel 用的类型标记
 */
class UserInfoModelTypeToken : TypeToken<UserInfoModel>()
