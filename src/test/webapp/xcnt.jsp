<%@ taglib uri="/WEB-INF/wcis.tld" prefix="wc" %>
<wc:chart height="300" href="javascript:alert('$rowLabel: $value')" xcnt="<XML><COL>m</><ROW a1='2'>p</><ROW a1='4'>q</></XML>"/>
