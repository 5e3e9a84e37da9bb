// 退出登录的数据采集(DcQueue 按文件名中的模型 id 执行): 记下谁在何时退出
import com.quavora.z1.core.dataconllection.entity.CoreDataCollection
import com.quavora.z1.core.util.UtilServiceImpl

if (userVo == null) {
	return
}
CoreDataCollection entity = new CoreDataCollection()
entity.setRWID(UtilServiceImpl.getUUID())
entity.setDC_VALUE(userVo.getName())
entity.setDC_TYPE("Aspect")
entity.setOBJNAME("退出之后的切面")
entity.setDC_MODELID("1D929715BB6F4330838F811D979622FE")
entity.setSYS_CREATOR(userVo.getId())
coreDataConllectionService.addEntityNolog(entity)
