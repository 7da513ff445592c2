<%@ taglib uri="/WEB-INF/wcis.tld" prefix="wc" %>
<html>
<head><title>Sales</title></head>
<body>
<h2>Sales by region</h2>
<wc:chart width="400" height="300" href="javascript:alert('$rowLabel $colLabel: $value')">
<COL>2025</><COL>2026</>
<ROW a1="120" a2="150">North</>
<ROW a1="80" a2="95">South</>
<ROW a1="60" a2="110">West</>
</wc:chart>
</body>
</html>
