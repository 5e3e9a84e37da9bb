/*
 * Hands data-collection work to one background thread. addQueue offers a map holding an optional
 * record under DC, a user under USERVO and a model id under MODELID, and its first call starts the
 * consumer. The consumer saves the record through the service, then runs each classpath script in
 * datacollection/ whose file name contains the model id, passing the service and user as
 * variables. stopQueue interrupts the thread.
 */
package com.quavora.z1.core.dataconllection.util;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.dataconllection.entity.CoreDataCollection;
import com.quavora.z1.core.dataconllection.service.CoreDataConllectionService;
import com.quavora.z1.core.script.ScriptEngineServiceImpl;
import com.quavora.z1.core.security.entity.UserVo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class DcQueue {
	private static final Logger logger = LoggerFactory.getLogger(DcQueue.class);
	private static Thread consumerThread;

	private static boolean isStart = false;
	/** 容量为 16 的 LinkedBlockingQueue。 */
	public static BlockingQueue<Map<String,Object>> queue = new LinkedBlockingQueue<>(16);

	public static void addQueue(Map<String,Object> map) {
		// offer does not block: with 16 maps already waiting it returns false and this map is
		// dropped.
		queue.offer(map);
		// The check and start share the class lock, so concurrent first calls start only one
		// consumer.
		synchronized (DcQueue.class) {
			if (!isStart) {
				customQueue();
				isStart = true;
			}

		}
	}

	private static void customQueue() {
		consumerThread = new Thread(new Consumer(queue));
		consumerThread.start();
	}

	// 消费者
	static class Consumer implements Runnable {

		private BlockingQueue<Map<String,Object>>  queue;

		public Consumer(BlockingQueue<Map<String,Object>> queue) {
			this.queue = queue;
		}

		@Override
		public void run() {
			CoreDataConllectionService  coreDataConllectionService= Context.getInstance().getBean(CoreDataConllectionService.class);
			while (true) {
				try {
					// An interrupt that arrives while blocked in take() surfaces as
					// InterruptedException instead, which also ends the loop.
					if (consumerThread.isInterrupted()) {
						return;
					}
					Map<String,Object>  map =queue.take();
					CoreDataCollection coreDataCollection=(CoreDataCollection)map.get("DC");
					UserVo userVo=(UserVo)map.get("USERVO");
					String modelid=(String)map.get("MODELID");
					if(coreDataCollection!=null) {
					coreDataConllectionService.addEntityNolog(coreDataCollection);
					}
					//执行 datacollection 目录下文件名包含模型 id 的脚本
					// 按类路径资源取(打包成 jar 后目录不是文件)
					Resource[] files = new PathMatchingResourcePatternResolver().getResources("classpath*:datacollection/*");
					// With no scripts at all, the message is finished once the record is saved.
					if(files.length==0){
						continue;
					}
					ScriptEngineServiceImpl  scriptEngine=Context.getInstance().scriptEngineService;
					Map<String,Object> variables =new HashMap<String,Object>(2);
					variables.put("coreDataConllectionService", coreDataConllectionService);
					variables.put("userVo",userVo);
					for (Resource tempfile : files) {
						// Substring match: every file whose name contains the model id runs, in
						// the order the resolver returns them.
						if(tempfile.getFilename().indexOf(modelid)>-1){
							try {
							   scriptEngine.evalGroovyScript(tempfile.getInputStream(),variables);	
							} catch (Exception e) {
								// A failing script is logged and the remaining scripts still run.
								Context.getInstance().logService.log("收集信息发生错误："+e.getMessage(),"","收集信息",(short)3);
							}
							
						}
					}			
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					try {
						// Any other failure is logged, and the loop goes on to the next message.
						Context.getInstance().logService.log("收集信息发生错误："+e.getMessage(),"","收集信息",(short)3);
					} catch (Exception e1) {
						// If logging itself fails, SLF4J records it so the consumer thread keeps
						// running.
						logger.error(e1.getMessage());
					}

				}

			}

		}
	}

	/**
	 * 停止监听队列
	 */
	public static void stopQueue() {
		if (consumerThread != null) {
			// Clearing the flag lets a later addQueue start a new consumer thread.
			isStart = false;
			consumerThread.interrupt();
		}

	}
}
