package com.ixsarex.yuanke.net.data

/**
 * Each value is the same text as its constant's name. It is handed to HttpRes as the request key,
 * as SkyPlayerEventListener.lessonDone does with ApiService.lessonDone.
 */
object ApiService {
    /*首页  */
    const val banner = "banner"//banner数据
    const val kcfl = "kcfl"  //课程分类
    const val wzfl = "wzfl"   //文章分类
    const val course = "course"   //课程列表
    const val article = "article"   //文章列表

    /*登录 验证码  注册 修改密码*/

    const val login = "login"   //登录
    const val loginSms = "loginSms"   //发送验证码
    const val register = "register"   //注册
    const val password = "password"   //修改密码


/*"我的" */
   const val profile = "profile"   //用户资料
   const val avatar = "avatar"   //修改头像
   const val mobile = "mobile" //绑定手机
   const val config = "config"
   const val vipInfo = "vipInfo" //VIP 提示内容
   const val vipUrl = "vipUrl"   //VIP 借口域名
   const val lessonHistory = "lessonHistory" //播放记录


    /*课程详情     文章详情 */
   const val detailCourse = "detailCourse"//课程详情数据
   const val fullArticle = "fullArticle"//文章全文
   const val likeArticle = "likeArticle" //点赞
   /**
    * Posted by the player listener on pause, stop and completion with the lesson id and progress.
    */
   const val lessonDone = "lessonDone" //播放上报

    /*我的课程*/
    const val myCourse = "myCourse" //我的课程
    const val memberRemove= "memberRemove" //取消课程收藏

    /*我的页面数据*/
    const val queryPay = "queryPay"
    const val checkToken = "checkToken"
    const val token = "token"
    const val bizorder ="bizorder"
    const val makePay ="makePay"


}
