<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>我的报表</title></head>
<body><h3>我的报表</h3><p>替身服务器的简单页面（后端自己的 H5 页面不在这里）。</p></body></html>
