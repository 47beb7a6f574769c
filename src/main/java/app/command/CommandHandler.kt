package app.command

import java.io.PrintWriter

/**
 * 命令处理器接口
 */
interface CommandHandler {
    /**
     * 执行命令
     * 
     * @param prefix 前缀
     * @param writer PrintWriter用于输出结果
     * @param args 命令参数
     * @return 命令是否被处理
     */
    fun execute(prefix: String, writer: PrintWriter, args: Array<String?>?): Boolean

    /**
     * 命令注册表
     */
    companion object CommandRegistry {
        /**
         * Private, so callers must treat getHandler() as nullable; null means no handler is
         * registered.
         */
        private var handler: CommandHandler? = null
        
        /**
         * 获取命令处理器
         */
        fun getHandler(): CommandHandler? = handler
    }
}
