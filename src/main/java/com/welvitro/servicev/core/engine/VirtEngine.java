package com.welvitro.servicev.core.engine;

import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.Virt;

/**
 * 定义对Virt的操作执行节点
 * Defines the operation on Virt.
 */
public interface VirtEngine<VirtType extends Virt, VirtRunnerType extends VirtRunner> {

    /**
     * 为Virt分配运行器（不运行）
     * Allocates the runner of the Virt without running it.
     * @throws com.welvitro.servicev.core.model.SvpException
     *          如果启动失败
     */
    VirtRunnerType prepare(VirtType virt, boolean allowUserInteraction) throws SvpException;

    VirtRunnerType prepare(VirtType virt) throws SvpException;

    void run(VirtRunnerType runner) throws SvpException;

    /**
     * 发送关于Virt启动的消息
     * Send the message about the Virt start.
     * @param runner 已经启动的Virt对象
     */
    void postStartMessage(VirtRunnerType runner);

    /**
     * 检查Virt可否被启动
     * Checks if the Virt can be started.
     * @return 如果符合条件会返回 <code>true</code>; 否则返回 <code>false</code>.
     */
    boolean canStart(Virt virt);

    /**
     * 停止Virt
     * Stops Virt.
     */
    void stop(VirtRunnerType runner) throws SvpException;

    /**
     * 关掉所有正在运行中的Virts
     * Shuts down all running Virts (Runner) via stopping all of them.
     */
    public void shutDown();
}
