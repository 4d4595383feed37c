/*
 * Holds one process-wide ReadTo position (adventure, footprint, plot) and answers whether it
 * points at readable content and which footprint comes next.
 */
package com.example.wordhi.dao.biz;

import com.example.wordhi.bean.Footprint;
import com.example.wordhi.bean.ReadTo;

public class ReadToBiz {
	private static ReadToBiz readToBiz;
	public ReadTo readTo;
	public synchronized static ReadToBiz getInstance(){
		if(readToBiz == null){
			readToBiz = new ReadToBiz();
		}
		return readToBiz;
	}
	private ReadToBiz(){
	}
	//是否有要阅读的内容
	public boolean isHavaReadTo(){
		// Expects readTo to be set; a position counts only when all three ids are positive.
		return readTo.adv.netId > 0 && readTo.foot.netId > 0 && readTo.plot.netId > 0;
	}
	public boolean isHavaReadTo(ReadTo readTo){
		return readTo != null && readTo.adv.netId > 0 && readTo.foot.netId > 0 && readTo.plot.netId > 0;
	}
	
	public Footprint getNextFoot(){
		// Returns the first footprint in list order with a larger id, or null.
		for(Footprint foot : readTo.adv.foots){
			if(foot.netId > readTo.foot.netId){
				return foot;
			}
		}
		return null;
	}
}
