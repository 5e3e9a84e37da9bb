/*
 * Spring service plugged into the ManagerService lifecycle with empty init and unInit hooks, so
 * starting or stopping it has no effect.
 */
package com.quavora.z1.core.im;

import com.quavora.z1.core.base.ManagerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ImServiceImpl implements ManagerService {

    private static Logger logger = LoggerFactory.getLogger(ImServiceImpl.class);
    @Override
    public void init() {
    }

    @Override
    public void unInit()  {
    }
}
