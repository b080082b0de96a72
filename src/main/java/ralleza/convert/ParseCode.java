/*
 * Enumerates the states a document conversion task can report, each carrying an integer code, a
 * short summary and a longer detail text. PROCESSING is the only non-negative code; waiting and
 * failure states use codes from -1 down to -9. Every constant overrides both summary() and
 * detail(), so the base detail() returning null is never reached through these constants.
 * toString() returns the summary, so concatenating a constant into a message shows that text.
 */
package ralleza.convert;

/**
 * 文档解析失败原因枚举对象
 */
public enum ParseCode {

    /**
     * In progress: the task has left the conversion queue and been handed to a conversion node.
     */
    PROCESSING(0) {
        @Override
        public String summary() {
            return "正在转换过程中" ;
        }
        
        @Override
        public String detail() {
            return "已从转换队列中移除,交由转换节点开始进行转换" ;
        }
    },
    /**
     * Covers a source that is not a ZIP, a ZIP without Main.xml at its root, or XML inside the
     * package that cannot be parsed.
     */
    PACKAGE_ERROR(-1) {
        @Override
        public String summary() {
            return "数据源包不符合规范" ;
        }
        
        @Override
        public String detail() {
            return "文件不是ZIP文件:无法用标准ZIP方式打开文件;无包描述文件:无法在ZIP文件的根下找到Main.xml文件;包内XML文件无法解析" ;
        }
    },
    PARSER_ERROR(-2) {
        @Override
        public String summary() {
            return "找不到数据处理器" ;
        }
        
        @Override
        public String detail() {
            return "Main.xml中根节点的Type属性指定的转换处理器没有注册" ;
        }
    },
    RESOURCE_ERROR(-3) {
        @Override
        public String summary() {
            return "数据不可达" ;
        }

        @Override
        public String detail() {
            return "引用的内部文件无法在ZIP中找到;使用了外部数据,但使用提供的URL无法获取内容" ;
        }
    },
    CONVERT_ERROR(-4) {
        @Override
        public String summary() {
            return "转换器错误" ;
        }
        
        @Override
        public String detail() {
            return "转换处理器在执行过程中抛出了异常导致无法正常完成转换" ;
        }
    },
    /**
     * The task is still waiting in the conversion queue, unlike PROCESSING, which has already left
     * it.
     */
    UNSTART(-5) {
        @Override
        public String summary() {
            return "转换未开始" ;
        }
        
        @Override
        public String detail() {
            return "任务正在转化队列中等待" ;
        }
    },
    UNFOUND(-6) {
		
		@Override
		public String summary() {
			return "数据源包不存在" ;
		}
		
		@Override
		public String detail() {
            return "无法在服务器上找到指定的源数据包" ;
		}
	},
    HANDLER_ERROR(-7) {
		
		@Override
		public String summary() {
			return "后处理错误" ;
		}
		
		@Override
		public String detail() {
            return "后处理接口在处理文件时出错" ;
		}
	},
    TEMPLATE_ERROR(-8) {
		@Override
		public String summary() {
			return "无法读取指定模板" ;
		}

		@Override
		public String detail() {
            return "在数据源包或服务器上未能找到指定的模板文件" ;
		}
	},
    UNKOWN(-9) {
        @Override
        public String summary() {
            return "未知错误" ;
        }
        
        @Override
        public String detail() {
            return "原因不明的任务失败,需要保留错误日志以供排查" ;
        }
    },
    
    ;
    private int code;
    
    private ParseCode(int code) {
        this.code = code ;
    }
    
    public int code() {
        return code;
    }
    
    public abstract String summary() ;
    
    public String detail() {
        return null ;
    }
    
	@Override
	public String toString() {
		return summary() ;
	}
}
