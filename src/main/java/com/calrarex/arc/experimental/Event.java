/*
 * Names the analytics event types. Callers store a constant's name() as the event text, so
 * renaming a constant changes both what is saved in the local table and what is sent to the
 * server.
 */
package com.calrarex.arc.experimental;

public enum Event {
    /**
     * The background upload service queues this type itself, at most once per day while one is
     * pending, and uploads only rows of this type.
     */
    startApp                            ,   //用户进入游戏大厅发送这个事件
    gameDownload                        ,   //用户点击下载游戏时（任意位置）
    gameStart                           ,   //用户点击开始游戏时（任意位置）
    gameRemove                          ,   //卸载时

    visitGamePage                       ,   //访问游戏页
    visitBattlePage                     ,   //访问对战页面

    clickStartBattleBtn                 ,   //点击开始对战时
    clickLocalNetBattleStartBtn         ,   //点击局域网对战开启的次数
    clickCreateLocalNetBattleRoomBtn    ,   //点击创建局域网房间
    createLocalNetBattleRoomSuccess     ,   //创建局域网房间成功
    clickLocalNetBattleJoinRoomBtn      ,   //点击加入局域网对战房间
    joinLocalNetBattleRoomSuccess       ,   //加入局域网对战房间成功
    clickLocalNetBattleRoomStartBtn     ,   //点击开始局域网房间
    startLocalNetBattleSuccess          ,   //开始局域网对战成功

    startDownloadPlug                   ,   //启动下载插件
    downloadPlugCompleted               ,   //下载插件完成
    installPlugCompleted                ,   //安装插件完成

    visitSearchPage                     ,   //访问历史的搜索页(老人机点击搜索引发)

    newbieGuideLoad                     ,   //新手引导-加载游戏
    newbieGuidePlay                     ,   //新手引导-玩一局

    newbieGuidePlayGame                 ,   //新手指导里，玩游戏

    gameWorldData                       ,   //游戏结束的时候上传得玩家

    joyStickConfigChanged               ,   //拉杆调整
    joyStickManager                     ,       //拉杆管理器
    joyStickConfigPost                  ,       //拉杆调整上传

    memberClickRegister                 ,   //点击账号登录
}
