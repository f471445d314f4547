package com.dorvatia.love.modul.recharge;

/**
 * 提供充值订单各阶段结果的回调监听
 */
public interface RechargeCallbacks {


    public interface PayCallback {

        /**
         * 开始去支付, 统一下单完成, 拉起微信或支付宝等执行支付操作
         * @param payType       充值渠道类型
         * @param payAmount     充值金额
         */
        void onPayStarted(int payType, String payAmount);

        /**
         * 支付成功
         * @param payType       充值渠道类型
         * @param payAmount     充值金额
         */
        void onPaySucceeded(int payType, String payAmount);

        /**
         * 支付失败
         * @param payType       充值渠道类型
         * @param payAmount     充值金额
         * @param reportErrcode 渠道错误码
         * @param reportErrdesc 渠道错误描述
         */
        void onPayFailed(int payType, String payAmount, Integer reportErrcode, String reportErrdesc);

        /**
         * 详细支付结果
         * @param payType       充值渠道类型
         * @param payAmount     充值金额
         * @param reportErrcode 支付渠道错误码
         * @param reportErrdesc 渠道错误描述
         * @param alipayDetail  支付结果详情
         */
        void onPayResultDetail(int payType, String payAmount, Integer reportErrcode, String reportErrdesc, String alipayDetail);
    }
}
