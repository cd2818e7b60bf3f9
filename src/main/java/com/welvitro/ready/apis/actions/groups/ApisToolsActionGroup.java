/*
 * Declares the tool actions for the APIs module's Tools menu, as one list of action classes split
 * into blocks by separators.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.actions.StartHermesJMSButtonAction;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.axis2.Axis2WSDL2CodeAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.cxf.CXFAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.dotnet.DotNetWsdlAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.gsoap.GSoapAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.jaxb.JaxbXjcAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.jbossws.JBossWSConsumeAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.jbossws.WSToolsWsdl2JavaAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.oracle.OracleWsaGenProxyAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.tcpmon.TcpMonAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.wscompile.WSCompileAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.wsimport.WSImportAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.xfire.XFireAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.xmlbeans.XmlBeans2Action;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.logging.CaptureTrafficAction;

/**
 * Separators split the list into seven blocks, shown in this order: the two JBossWS actions;
 * WSCompile and WSImport; Axis2, CXF, XFire and the Oracle proxy generator; XmlBeans and JAXB XJC;
 * .NET and gSOAP; TcpMon by itself; and last the Hermes JMS button action with
 * CaptureTrafficAction. Unlike the two project groups, this annotation sets no defaultAction and
 * no defaultTargetType, and the class's type parameter is WsdlInterface, not WsdlProject. Adding a
 * tool means choosing its block and keeping separators only between non-empty blocks.
 */
@ActionGroup(
        actions = {
                @ActionMapping(actionClass = WSToolsWsdl2JavaAction.class),
                @ActionMapping(actionClass = JBossWSConsumeAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = WSCompileAction.class),
                @ActionMapping(actionClass = WSImportAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = Axis2WSDL2CodeAction.class),
                @ActionMapping(actionClass = CXFAction.class),
                @ActionMapping(actionClass = XFireAction.class),
                @ActionMapping(actionClass = OracleWsaGenProxyAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = XmlBeans2Action.class),
                @ActionMapping(actionClass = JaxbXjcAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = DotNetWsdlAction.class),
                @ActionMapping(actionClass = GSoapAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = TcpMonAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = StartHermesJMSButtonAction.class),
                @ActionMapping(actionClass = CaptureTrafficAction.class),
        })
public class ApisToolsActionGroup extends DefaultSoapUIActionGroup<WsdlInterface> {
    public ApisToolsActionGroup() {
        // This id matches the last addMenu call in ApisContentProvider, which builds the "Tools"
        // menu from this group.
        super("ApisModuleTopLevelToolsActions", "Tool Actions");
    }
}
